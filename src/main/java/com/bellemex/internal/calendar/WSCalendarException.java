/*
 * Carries an ErrorCode and an optional argument id for calendar failures and turns them into a
 * readable message.
 */
package com.bellemex.internal.calendar;

public class WSCalendarException extends Exception {
	
	public enum ErrorCode {
		OK,
		INVALID_CALENDAR_DATATYPE,
		INVALID_LONG,
		INAVLID_STRING,
		CALENDAR_EVENT_ADD_FAIL,
		CALENDAR_REMINDER_ADD_FAIL,
		ICS_PARSING_EXP,
		NETWORK_EXCEPTION,
		IO_EXCEPTION,
		FILE_NOT_FOUND
	}
	
	/**
	 * Defaults to OK, which RPCCalendar treats the same as no error.
	 */
	private ErrorCode errorCode = ErrorCode.OK;
    private String errorArgumentId;
    
    public WSCalendarException() {
    	this.errorArgumentId = "";
    }
    
    public WSCalendarException(ErrorCode err) {
    	// The no-argument and one-argument forms embed an empty argument id rather than null.
    	this.errorArgumentId = "";
        this.errorCode = err;
    }
    
    public WSCalendarException(ErrorCode err, String argID) {
        this.errorCode = err;
        this.errorArgumentId = argID;
        
    }

    
    /**
     * Returns errorcode of the exception.
     * */
    public ErrorCode getErrorCode() {
                return errorCode;
    }
    
    /**
     * Codes with no case, namely OK, CALENDAR_EVENT_ADD_FAIL and CALENDAR_REMINDER_ADD_FAIL, give
     * an empty string; for example FILE_NOT_FOUND with the argument id set to a URL gives "File
     * not found : " followed by that URL.
     */
    public String getErrorMessage() {
    	String err;
    	switch (errorCode) {
		case INVALID_CALENDAR_DATATYPE:
			err = "Argument is not a valid " + errorArgumentId + " object.";
			break;
		case INVALID_LONG:
			err = "Argument " + errorArgumentId + " is not a valid long datatype.";
			break;
		case INAVLID_STRING:
			err = "Argument " + errorArgumentId + " is not a valid String datatype.";			
			break;
		case ICS_PARSING_EXP:
			err = "Not a valid ICS file.";
			break;
		case NETWORK_EXCEPTION:
			err = "Network exception occured.";
			break;
		case IO_EXCEPTION:
			err = "IO exception occured. Unable to read file.";
			break;
		case FILE_NOT_FOUND:
			err = "File not found : " + errorArgumentId;
			break;
    	default: err = "";
        }
        return err;
    }

}
