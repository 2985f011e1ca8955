/*
 * Maps the SLF4J logger API onto Android's Log class for one named class. Every trace, debug,
 * info, warn and error overload funnels into prepareMessageAndLog. That method drops the call when
 * the level is below the logger's threshold, fills in SLF4J {} placeholders, and then calls the
 * matching Log method under one shared tag. Before writing, formattedMessage walks the current
 * stack to find the first frame from the owning class or its nested classes, and prefixes the text
 * with that frame's class, method and line. The enabled checks read currentLoggingLevel, set only
 * by the constructor, and loggingEnabled, set only by its initializer.
 */
package com.bellemex.internal.logging;

import android.util.Log;

import java.util.regex.Pattern;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class Logger extends MarkerIgnoringBase {

    private static final String NO_MESSAGE = "";
    /**
     * Every logger writes under this one tag; the calling class appears inside the message text
     * instead.
     */
    private static final String LOG_TAG = "BELLEMEX SDK";
    private static final StackTraceElement NOT_FOUND = new StackTraceElement("", "", "", 0);

    private LogLevel currentLoggingLevel;
    private boolean loggingEnabled = true;
    /**
     * Compiled once per logger, so each log call only runs a match and never a compile.
     */
    private final Pattern classNamePattern;

    /**
     * Each level wraps the Android priority it maps to, and comparing those ints orders the
     * levels: TRACE is lowest at VERBOSE (2) and WTF highest at ASSERT (7).
     */
    private enum LogLevel {
        TRACE(android.util.Log.VERBOSE),
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR),
        WTF(android.util.Log.ASSERT);

        private final int androidLevel;

        private LogLevel(int androidLevel) {
            this.androidLevel = androidLevel;
        }

        public int androidLogLevel() {
            return androidLevel;
        }
    }


    /**
     * Stores the class name in the inherited name field that SLF4J's getName returns. It compiles
     * a pattern that matches that name alone or followed by $ and anything, such as Foo$1 for an
     * anonymous class, so calls from nested classes count as the owner's.
     */
    public Logger(String className, LogLevel loggingLevel) {
        this.name = className;
        classNamePattern = Pattern.compile(className + "(\\$+.*)?");
        currentLoggingLevel = loggingLevel;
    }

    /**
     * Defaults the threshold to TRACE, the lowest level, so every level is enabled while
     * loggingEnabled is true.
     */
    public Logger(String className) {
        this(className, LogLevel.TRACE);
    }

    /**
     * A level passes when its Android priority is at or above the threshold's. With the threshold
     * at INFO (4), WARN (5) is logged and DEBUG (3) is dropped.
     */
    private boolean isLevelEnabled(LogLevel logLevel) {
        return loggingEnabled && (logLevel.androidLogLevel() >= currentLoggingLevel.androidLogLevel());
    }

    @Override
    public boolean isTraceEnabled() {
        return isLevelEnabled(LogLevel.TRACE);
    }

    /**
     * Like those of every other level, the trace overloads only choose the level and pass their
     * arguments unchanged to prepareMessageAndLog.
     */
    @Override
    public void trace(String msg) {
        prepareMessageAndLog(LogLevel.TRACE, msg);
    }

    @Override
    public void trace(String format, Object arg) {
        prepareMessageAndLog(LogLevel.TRACE, format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.TRACE, format, arg1, arg2);
    }

    /**
     * An Object[] passed here becomes the varargs array itself, so its elements fill the
     * placeholders one by one instead of being wrapped as a single argument.
     */
    @Override
    public void trace(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.TRACE, format, arguments);
    }

    /**
     * The Throwable travels as the only format argument. SLF4J's formatter can report a trailing
     * Throwable as the tuple's throwable, which then reaches the Log call so the stack trace is
     * printed.
     */
    @Override
    public void trace(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.TRACE, msg, t);
    }


    @Override
    public boolean isDebugEnabled() {
        return isLevelEnabled(LogLevel.DEBUG);
    }

    @Override
    public void debug(String msg) {
        prepareMessageAndLog(LogLevel.DEBUG, msg);
    }

    @Override
    public void debug(String format, Object arg) {
        prepareMessageAndLog(LogLevel.DEBUG, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.DEBUG, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.DEBUG, format, arguments);
    }

    @Override
    public void debug(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.DEBUG, msg, t);
    }


    @Override
    public boolean isInfoEnabled() {
        return isLevelEnabled(LogLevel.INFO);
    }

    @Override
    public void info(String msg) {
        prepareMessageAndLog(LogLevel.INFO, msg);
    }

    @Override
    public void info(String format, Object arg) {
        prepareMessageAndLog(LogLevel.INFO, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.INFO, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.INFO, format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.INFO, msg, t);
    }


    @Override
    public boolean isWarnEnabled() {
        return isLevelEnabled(LogLevel.WARN);
    }

    @Override
    public void warn(String msg) {
        prepareMessageAndLog(LogLevel.WARN, msg);
    }

    @Override
    public void warn(String format, Object arg) {
        prepareMessageAndLog(LogLevel.WARN, format, arg);
    }

    @Override
    public void warn(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.WARN, format, arguments);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.WARN, format, arg1, arg2);
    }

    @Override
    public void warn(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.WARN, msg, t);
    }


    @Override
    public boolean isErrorEnabled() {
        return isLevelEnabled(LogLevel.ERROR);
    }

    @Override
    public void error(String msg) {
        prepareMessageAndLog(LogLevel.ERROR, msg);
    }

    @Override
    public void error(String format, Object arg) {
        prepareMessageAndLog(LogLevel.ERROR, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.ERROR, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.ERROR, format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.ERROR, msg, t);
    }

    /**
     * Overloads that take only a message arrive with an empty args array, so the text is used as
     * is, with no placeholder processing and a null throwable. With arguments, arrayFormat
     * replaces each {} in order: debug("x={} y={}", 1, 2) yields x=1 y=2.
     */
    private void prepareMessageAndLog(LogLevel level, String format, Object... args) {
        // Checking the level first skips both the formatting and the stack walk in
        // formattedMessage whenever the message would be dropped anyway.
        if (isLevelEnabled(level)) {
            FormattingTuple ft;
            if (args.length > 0) {
                ft = MessageFormatter.arrayFormat(format, args);
            } else {
                ft = new FormattingTuple(format);
            }
            String message = ft.getMessage();
            Throwable throwable = ft.getThrowable();
            switch (level) {
                case TRACE:
                    logAndroidVerbose(message, throwable);
                    break;
                case DEBUG:
                    logAndroidDebug(message, throwable);
                    break;
                case INFO:
                    logAndroidInfo(message, throwable);
                    break;
                case WARN:
                    logAndroidWarning(message, throwable);
                    break;
                case ERROR:
                    logAndroidError(message, throwable);
                    break;
                case WTF:
                    logAndroidWtf(message, throwable);
                    break;
            }
        }
    }

    /**
     * Each of these helpers picks the Log overload with or without a Throwable, so a stack trace
     * is added only when formatting produced one.
     */
    private void logAndroidVerbose(String message, Throwable throwable) {
        if (throwable == null) {
            Log.v(LOG_TAG, formattedMessage(message));
        } else {
            Log.v(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidDebug(String message, Throwable throwable) {
        if (throwable == null) {
            Log.d(LOG_TAG, formattedMessage(message));
        } else {
            Log.d(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidInfo(String message, Throwable throwable) {
        if (throwable == null) {
            Log.i(LOG_TAG, formattedMessage(message));
        } else {
            Log.i(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidWarning(String message, Throwable throwable) {
        if (throwable == null) {
            Log.w(LOG_TAG, formattedMessage(message));
        } else {
            Log.w(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidError(String message, Throwable throwable) {
        if (throwable == null) {
            Log.e(LOG_TAG, formattedMessage(message));
        } else {
            Log.e(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidWtf(String message, Throwable throwable) {
        if (throwable == null) {
            Log.wtf(LOG_TAG, formattedMessage(message));
        } else {
            Log.wtf(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private String formattedMessage(String message) {
        StackTraceElement caller = determineCaller();
        return "[" + getClassNameOnly(caller.getClassName()) +
                ":" + caller.getMethodName() +
                ":" + caller.getLineNumber() + "]" + " " + message;
    }

    /**
     * Drops the package part: com.bellemex.Foo becomes Foo and com.bellemex.Foo$1 becomes Foo$1,
     * while a name with no dot comes back unchanged.
     */
    private static String getClassNameOnly(String classNameWithPackage) {
        int lastDotPos = classNameWithPackage.lastIndexOf('.');
        if (lastDotPos != -1) {
            return classNameWithPackage.substring(lastDotPos + 1);
        }
        return classNameWithPackage;
    }

    /**
     * A new exception captures the current stack without being thrown. Frames run innermost first,
     * so the Logger's own frames come first and are passed over because they don't match. The
     * first match is therefore the owning class's frame nearest to the log call. If no frame on
     * the stack matches the owning class, NOT_FOUND is returned.
     */
    private StackTraceElement determineCaller() {
        IllegalStateException exception = new IllegalStateException();
        for (StackTraceElement element : exception.getStackTrace()) {
            if (classNamePattern.matcher(element.getClassName()).matches()) {
                return element;
            }
        }
        return NOT_FOUND;
    }
}
