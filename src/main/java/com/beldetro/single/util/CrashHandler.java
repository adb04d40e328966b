/*
 * Process-wide singleton: init installs it as the default uncaught-exception handler and keeps the
 * previous handler. On a crash it writes the stack trace to a timestamped file under the app's
 * files directory, then passes the exception on to that previous handler.
 */
package com.beldetro.single.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常信息写入 files/crash 目录，再交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton never holds on to a crashing activity.
        mContext = context.getApplicationContext();
        // Skipping a second install keeps mDefaultHandler from pointing at this handler, which
        // would make it call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log";
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            AppLog.e("CrashHandler write log failed", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
