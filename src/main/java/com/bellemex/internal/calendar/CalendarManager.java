/*
 * Drives a two-step, dialog-guided import of a remote ICS calendar into the device calendar.
 * fetchCalendarWithDialog starts FetchCalendarTask, which downloads and parses the file in the
 * background and then asks the user to confirm a list of the events. Ok starts
 * StoreCalendarEventsTask, which writes them through the ModernCalendar held in adCalendar and
 * then shows a success alert. Every dialog step is posted to uiHandler, and the listeners hear
 * about saves, cancels and download or parse failures.
 */
package com.bellemex.internal.calendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.bellemex.exception.ExceptionTypes;
import com.bellemex.exception.NetworkException;
import com.bellemex.exception.WSException;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.internal.calendar.ICalParser.ICal;
import com.bellemex.internal.calendar.ICalParser.ICalEvent;
import com.bellemex.internal.calendar.ICalParser.ICalParseException;
import com.bellemex.internal.calendar.ICalParser.ICalParser;
import com.bellemex.internal.interfaces.WSCalendarEventListener;
import com.bellemex.internal.managers.HttpManager;
import com.bellemex.internal.managers.ModalWindowManager;
import com.bellemex.internal.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.List;

public final class CalendarManager {

	private static final int ICS_VERSION = 14;

	private WSCalendarEventListener eventListener;

	private AdErrorEventListener errorListener;

	private HttpManager httpManager;
	
	private Handler uiHandler;

	private final String userAgent;
	
	private Context calendarContext;

    private final BaseCalendar adCalendar;

	/**
	 * new Handler() binds to the Looper of the constructing thread, so get must be called on a
	 * thread that has one, normally the main thread, for the posted dialog work to run.
	 */
	private CalendarManager(Context context, String inUserAgent) {
		this.calendarContext = context;
		this.userAgent = inUserAgent;
		httpManager = new HttpManager();
		uiHandler = new Handler();
		adCalendar = getCalendar();
	}

	/**
	 * Builds a fresh manager on every call; nothing is cached or shared between instances.
	 */
	public static CalendarManager get(Context context, String inUserAgent) {
		return new CalendarManager(context, inUserAgent);
	}

    private BaseCalendar getCalendar(){
        return new ModernCalendar(calendarContext);
    }
	
	public void setErrorEventListener(AdErrorEventListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setCalendarEventListener(WSCalendarEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void fetchCalendarWithDialog(String serverUrl, String clickUrl) {
		// Without a target calendar nothing is downloaded and no listener is called.
		if (adCalendar.hasCalendar()) {

			FetchCalendarTask fetchCalendarTask = new FetchCalendarTask();
			// The task copies the manager's errorListener at this moment, so a listener set later
			// does not reach this task.
			fetchCalendarTask.setAsyncTaskErrorListener(errorListener);
			// Argument order matters: the server URL becomes params[0] and the click URL params[1]
			// in doInBackground.
			fetchCalendarTask.execute(serverUrl, clickUrl);
		}
	}

	/**
	 * Cancels a dialog when run; the click handlers post it to uiHandler rather than calling
	 * cancel inline, so the dialog closes after the handler returns.
	 */
	private class CloseDialogTask implements Runnable {

		DialogInterface dialog;

		CloseDialogTask(DialogInterface inDialog) {
			this.dialog = inDialog;
		}

		@Override
		public void run() {
			dialog.cancel();
		}
	}

	/**
	 * Writes an already parsed calendar behind a non-cancelable progress dialog, then shows a
	 * success alert whose Ok button notifies eventListener.
	 */
	private class StoreCalendarEventsTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		ICal calendar;

		public StoreCalendarEventsTask(ICal inCalendar) {
			this.calendar = inCalendar;
		}

		@Override
		protected void onPreExecute() {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					progressDialog = ProgressDialog.show(calendarContext, "",
							"Saving calendar events...", true);
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
			adCalendar.storeCalendarEvents(calendar);
			} catch (WSCalendarException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					// progressDialog is assigned inside the runnable posted in onPreExecute; both
					// go through uiHandler's queue in order, so that show has run before this
					// dismiss.
					progressDialog.dismiss();
					new AlertDialog.Builder(calendarContext)
							.setTitle("Add calendar events")
							.setMessage("Event(s) added successfully.")
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											if (eventListener != null) {
												eventListener
														.onCalendarItemSaved();
											}

											uiHandler.post(new CloseDialogTask(
													dialog));
										}
									}).show();
				}
			});
		}

	}

	/**
	 * Downloads and parses the ICS file off the main thread; failure and exceptionToBeThrown carry
	 * the outcome of doInBackground to onPostExecute, which either reports the error or shows the
	 * confirm dialog.
	 */
	private class FetchCalendarTask extends AsyncTask<String, Void, ICal> {

		ProgressDialog progressDialog;
		AlertDialog.Builder builder;
		boolean adFlag = false;
		private boolean failure = false;
		private Exception exceptionToBeThrown;
		private AdErrorEventListener errorListener;

		public FetchCalendarTask() {

		}

		protected void setAsyncTaskErrorListener(AdErrorEventListener errorListener){
			this.errorListener = CalendarManager.this.errorListener;
		}

		@Override
		protected void onPreExecute() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {

					// The five-argument show makes this progress dialog cancelable by the user.
					progressDialog = ProgressDialog.show(calendarContext, "",
							"Downloading calendar events...", true, true);
				}
			});
		}

		@Override
		protected ICal doInBackground(String... params) {
			ICal cal = null;
			// Each of the three caught exception types is recorded the same way; cal stays null
			// whenever failure is set.
			try {
				InputStream is = getDownloadCalendarStream(params[0],
						params[1]);
				cal = getCalendar(is);

			} catch (IOException e){
				exceptionToBeThrown = e;
				failure = true;
			} catch (NetworkException e){
				exceptionToBeThrown = e;
				failure = true;
			} catch (ICalParseException e){
				exceptionToBeThrown = e;
				failure = true;
			}
			return cal;
		}

		@Override
		protected void onPostExecute(final ICal cal) {
			if (progressDialog != null && progressDialog.isShowing()) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});

			}

			if( failure ){
				if(errorListener != null){
					ExceptionTypes type;
					// A WSException supplies its own type; anything else, such as a plain
					// IOException from reading the stream, is reported as SDK_ERROR.
					if(exceptionToBeThrown instanceof WSException){
						type = ((WSException) exceptionToBeThrown).getExceptionType();
					} else {
						type = ExceptionTypes.SDK_ERROR;
					}
					errorListener.onFailedWithError(this, type, exceptionToBeThrown.getMessage(), exceptionToBeThrown);
				}
			} else {

				// A cancelled task shows no confirm dialog and notifies no listener.
				if (!isCancelled()) {
					builder = new AlertDialog.Builder(calendarContext);
					builder.setTitle("Add calendar events");
					String messageDialog = "";
					try {
						messageDialog = getEventsInfo(cal);
					} catch (WSCalendarException e) {
						errorListener.onFailedWithError(this, ExceptionTypes.SDK_ERROR, e.getErrorMessage(), e);
					}
					// Pairs with onModalPresenting below, so ModalWindowManager hears both when
					// this dialog opens and when it closes.
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							ModalWindowManager.getInstance().onModalDismissed();
						}
					});
					builder.setMessage(messageDialog)
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {


										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											uiHandler
													.post(new CloseDialogTask(
															dialog));

											// The same parsed calendar is handed on, so the events
											// stored are exactly those listed in the message.
											new StoreCalendarEventsTask(
													cal).execute();
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											if (eventListener != null) {
												eventListener
														.onAddCalendarEventAttemptCancelled();
											}

											uiHandler.post(new CloseDialogTask(
													dialog));
										}
									});

					uiHandler.post(new Runnable() {

						@Override
						public void run() {

							ModalWindowManager.getInstance().onModalPresenting();
							builder.show();
						}
					});

				}
			}
		}

		/**
		 * Builds the confirmation text with two lines per event, the summary and then start and
		 * end in the device's date and time formats; for example two events give the question line
		 * plus four lines. An empty event list yields an empty string, which becomes an empty
		 * dialog message.
		 */
		private String getEventsInfo(ICal cal) throws WSCalendarException {
			List<ICalEvent> events = cal.getEvents();
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(calendarContext);
			DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(calendarContext);
			StringBuilder eventsText = new StringBuilder();
			for (ICalEvent event : events) {
				eventsText.append(event.getSummary()).append("\n")
						.append(dateFormat.format(event.getStartDate())).append(" ")
						.append(timeFormat.format(event.getStartDate())).append(" - ")
						.append(dateFormat.format(event.getEndDate())).append(" ")
						.append(timeFormat.format(event.getEndDate())).append("\n");
			}
			if (eventsText.length() > 0) {
				return "Are you sure you want to add following event(s)? \n"
						+ eventsText.toString();
			}
			return "";
		}

		private InputStream getDownloadCalendarStream(String serverUrl, String clickUrl)
				throws IOException, NetworkException {
				return getDownloadStream(serverUrl, clickUrl);

		}

		/**
		 * The click URL is requested first and its response is not used; only after that call
		 * returns is the calendar stream opened from serverUrl and returned.
		 */
		private InputStream getDownloadStream(String serverUrl, String clickUrl)
				throws IOException, NetworkException {

			httpManager.getResponseFromHttpRequest(clickUrl, userAgent);
			return httpManager.getResponseStream(serverUrl, userAgent);
		}

		/**
		 * Reads the whole stream into a String before parsing, so the full file is held in memory.
		 */
		private ICal getCalendar(InputStream is) throws IOException, ICalParseException {

			ICalParser p = new ICalParser();
			String in = IOUtils.convertInputStreamToString(is);
			return p.parseICal(in);
		}
	}

}
