/*
 * Sends the app's log calls to a java.util.logging Logger that writes into a file for each
 * process. The constructor turns the process name into a short label and then calls
 * swapFileHandler to attach the first file handler. Each later call to swapFileHandler detaches
 * and closes the current handler before it opens a new file, so the logger keeps at most one
 * handler from this wrapper. log converts the byte level through the static table before passing
 * the record on.
 */
package com.tellalio.android;

import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

class FileLoggerWrapper implements Log.Logger {
    private final Logger mLogger;
    private final String mProcessName;
    private final String mLogPathFormat;
    /**
     * This is the handler currently attached to mLogger. It is null only before the first swap.
     */
    private FileHandler mFileHandler;

    protected static final HashMap<Byte, Level> LOG_LEVEL_TO_LOGGER_LEVEL;

    // Maps the app's byte log levels (0..7) to java.util.logging levels
    static {
        LOG_LEVEL_TO_LOGGER_LEVEL = new HashMap<>();
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 1, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 2, Level.FINER);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 3, Level.FINE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 4, Level.INFO);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 5, Level.WARNING);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 6, Level.SEVERE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 7, Level.SEVERE);
    }

    public FileLoggerWrapper(Logger logger, String processName, String logPathFormat) {
        this.mLogPathFormat = logPathFormat;
        this.mLogger = logger;
        // A null name or the bare package name marks the main process, so its files use the label
        // "main".
        if (processName == null || processName.equals("com.tellalio.instantheartrate.full")) {
            this.mProcessName = "main";
        } else {
            if (processName.startsWith("com.tellalio.instantheartrate.full:")) {
                // 35 is the length of the package prefix including the colon, so
                // "com.tellalio.instantheartrate.full:sync" becomes "sync".
                processName = processName.substring(35);
            }
            // Every character other than an ASCII letter or digit becomes an underscore, so
            // "sync:2" becomes "sync_2" in the file path.
            this.mProcessName = processName.replaceAll("[^a-zA-Z0-9]", "_");
        }
        swapFileHandler();
    }

    public void swapFileHandler() {
        // The old handler is removed before it is closed, so mLogger does not keep publishing to a
        // closed handler.
        if (mFileHandler != null) {
            this.mLogger.removeHandler(this.mFileHandler);
            this.mFileHandler.close();
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String currentDate = dateFormatter.format(new Date());
        // The format receives three arguments in this order: the process label, the millisecond
        // timestamp string and System.nanoTime(). Its conversions must fit a String, a String and
        // a long.
        File fLogFile = new File(String.format(Locale.US, this.mLogPathFormat, this.mProcessName, currentDate, System.nanoTime()));
        try {
            fLogFile.getParentFile().mkdirs();
            // The true argument appends to an existing file at the same path instead of truncating
            // it.
            mFileHandler = new FileHandler(fLogFile.getAbsolutePath(), true);
            mFileHandler.setFormatter(new SimpleFormatter());
            mLogger.addHandler(mFileHandler);
            // Level.ALL means the logger itself drops no record.
            mLogger.setLevel(Level.ALL);
        } catch (Throwable e) {
            // A failure to create the directory or the file is only printed, so the constructor
            // still completes.
            e.printStackTrace();
        }
    }

    @Override
    public void log(byte level, String tag, String msg, Throwable tr) {
        // A byte level with no entry in the table makes the lookup return null. The tag is passed
        // as the source class, with an empty method name.
        mLogger.logp(LOG_LEVEL_TO_LOGGER_LEVEL.get(level), tag, "", msg, tr);
    }
}
