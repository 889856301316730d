/*
 * Records uncaught exceptions as text files under a trace folder on external storage, then hands
 * the crash to whatever default handler was installed before it. A single instance is created
 * through getInstance, and start makes it the process-wide default handler. On each crash, the
 * stack trace is turned into a string and written to a timestamped file, and then the earlier
 * handler is called.
 */
package com.ixlerio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements UncaughtExceptionHandler {

    private static CrashHandler instance;

    public static final String ERROR_LOG = File.separator + "ixlerio" + File.separator + "Trace";

    public static final String ROOT_PATH = File.separator + "ixlerio";

    /**
     * Static, but assigned only by the constructor, so it stays null until getInstance has run
     * once.
     */
    private static String APP_TRACE_DIRECTORY;

    private static String sdCardPath = null;

    /**
     * The default handler that was in place when the instance was built; it receives every crash
     * after logging.
     */
    private UncaughtExceptionHandler myCrashHandler;

    private Context mContext;

    private CrashHandler(Context context) {
        mContext = context;
        APP_TRACE_DIRECTORY = getSdCardPath() + ERROR_LOG;
        myCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Double-checked locking. Only the context from the first call is stored, and later arguments
     * are ignored.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler(context);
                }
            }
        }

        return instance;
    }

    public void start() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Clears the default handler to null; it does not reinstall the one captured in the
     * constructor.
     */
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void uncaughtException(Thread thread, Throwable ex) {
        String crashContent = getErrorInfo(ex);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日_HH:mm:ss");
        // Timestamps have one-second resolution, so two crashes in the same second map to the same
        // file name.
        String fileName = "Crash_" + sDateFormat.format(new Date()) + ".txt";

        if (isSDCardExists()) {
            sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String date = sDateFormat.format(new Date());

            String fullPath = APP_TRACE_DIRECTORY + "/" + fileName;

            File rootPath = new File(APP_TRACE_DIRECTORY);
            // An existing folder means appending to the file, which covers the same-second case. A
            // new folder means writing a fresh file. If mkdirs fails, nothing is written, but
            // delegation below still happens.
            if (rootPath.exists()) {
                String content = crashContent + "\nException occurs again, date  :" + date;
                FileUtil.writeFile(fullPath, content, true);
            } else {
                if (rootPath.mkdirs()) {
                    String content = "\nException occurs first time, date is :" + date;
                    content = crashContent + content;
                    FileUtil.writeFile(fullPath, content, false);
                }
            }
        }

        // Called after logging so the earlier handler's crash behaviour is kept.
        if (myCrashHandler != null) {
            myCrashHandler.uncaughtException(thread, ex);
        }
    }

    private String getErrorInfo(Throwable e) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }

    private boolean isSDCardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Cached after the first lookup. Adds a trailing separator unless the path is a single
     * character such as "/". For example, "/storage/emulated/0" becomes "/storage/emulated/0/",
     * and appending ERROR_LOG gives "/storage/emulated/0//ixlerio/Trace".
     */
    private String getSdCardPath() {
        if (TextUtils.isEmpty(sdCardPath)) {
            sdCardPath = Environment.getExternalStorageDirectory().getPath();

            int stringSize = sdCardPath.length();

            if (stringSize > 1) {
                if (!sdCardPath.substring(stringSize - 1).equals(File.separator)) {
                    sdCardPath += File.separator;
                }
            }
        }

        return sdCardPath;
    }
}
