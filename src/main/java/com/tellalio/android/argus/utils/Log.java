/*
 * Every overload funnels into one private log method, which builds the text, prints it to the
 * system log, then passes the raw arguments to the registered Logger. The Logger sits in a
 * volatile field, so setLogger on one thread is seen by logging on any other; setting null stops
 * the forwarding.
 */
package com.tellalio.android.argus.utils;

/**
 * The app's logger: writes to android.util.Log and hands each line to the registered {@link Logger}
 * (for example a file logger), if any. Levels are android.util.Log's priorities.
 */
public final class Log {

    public interface Logger {
        /**
         * level is the android.util.Log priority narrowed to a byte; tag and msg arrive as the
         * caller passed them, so either may be null.
         */
        void log(byte level, String tag, String msg, Throwable tr);
    }

    private static final String DEFAULT_TAG = "Argus";
    private static volatile Logger sLogger;

    private Log() {
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void v(String tag, String msg) { log(android.util.Log.VERBOSE, tag, msg, null); }

    public static void d(String msg) { log(android.util.Log.DEBUG, DEFAULT_TAG, msg, null); }
    public static void d(String tag, String msg) { log(android.util.Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable tr) { log(android.util.Log.DEBUG, tag, msg, tr); }

    public static void i(String msg) { log(android.util.Log.INFO, DEFAULT_TAG, msg, null); }
    public static void i(String tag, String msg) { log(android.util.Log.INFO, tag, msg, null); }
    public static void i(String tag, String msg, Throwable tr) { log(android.util.Log.INFO, tag, msg, tr); }

    public static void w(String msg) { log(android.util.Log.WARN, DEFAULT_TAG, msg, null); }
    public static void w(String tag, String msg) { log(android.util.Log.WARN, tag, msg, null); }
    public static void w(String tag, Throwable tr) { log(android.util.Log.WARN, tag, null, tr); }
    public static void w(String tag, String msg, Throwable tr) { log(android.util.Log.WARN, tag, msg, tr); }

    public static void e(String msg) { log(android.util.Log.ERROR, DEFAULT_TAG, msg, null); }
    public static void e(String tag, String msg) { log(android.util.Log.ERROR, tag, msg, null); }
    public static void e(Throwable tr) { log(android.util.Log.ERROR, DEFAULT_TAG, null, tr); }
    public static void e(String tag, Throwable tr) { log(android.util.Log.ERROR, tag, null, tr); }
    public static void e(String tag, String msg, Throwable tr) { log(android.util.Log.ERROR, tag, msg, tr); }

    public static void wtf(String msg) { log(android.util.Log.ASSERT, DEFAULT_TAG, msg, null); }
    public static void wtf(String msg, Throwable tr) { log(android.util.Log.ASSERT, DEFAULT_TAG, msg, tr); }
    public static void wtf(String tag, String msg, Throwable tr) { log(android.util.Log.ASSERT, tag, msg, tr); }

    private static void log(int level, String tag, String msg, Throwable tr) {
        // A null message becomes empty, so a throwable-only call still prints its stack trace, on
        // the line after the empty message.
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + '\n' + android.util.Log.getStackTraceString(tr);
        }
        // The default tag replaces a null tag only for the system log; the Logger still receives
        // null.
        android.util.Log.println(level, tag == null ? DEFAULT_TAG : tag, text);
        // The field is read once into a local, so a concurrent setLogger(null) cannot clear it
        // between the check and the call.
        Logger logger = sLogger;
        if (logger != null) {
            logger.log((byte) level, tag, msg, tr);
        }
    }
}
