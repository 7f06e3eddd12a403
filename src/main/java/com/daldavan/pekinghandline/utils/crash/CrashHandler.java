/*
 * Singleton installed as the process-wide default uncaught-exception handler. init stores the
 * context and whichever handler was installed before. On a crash, it appends the stack trace to
 * the crash file with package, version, device and thread details, then passes the exception on to
 * that earlier handler.
 */
package com.daldavan.pekinghandline.utils.crash;

import android.content.Context;
import android.os.Build;

import com.daldavan.pekinghandline.Contants;
import com.daldavan.pekinghandline.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把崩溃日志追加到 Contants.CRASH_PATH，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Stops a second init call from recording this handler as its own predecessor, which would
        // make it call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        String log = Utils.addTime(context.getPackageName() + " " + Utils.getVersionName()
                + " " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " " + thread.getName() + "\n" + writer + "\n");
        Utils.saveFile(Contants.CRASH_PATH, log);
        // When no earlier handler was installed, only the log is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
