/*
 * Catches exceptions that no thread handled, writes a crash report file with device details and
 * stack traces, then hands the exception on. getInstance lazily creates one shared handler. init
 * must run once to record the report directory and app version and to install the handler in place
 * of the current default, which it keeps. On a crash, uncaughtException logs, calls the optional
 * CrashListener, then chains to the kept default handler or kills the process; CrashLog receives
 * each report file after writing.
 */
package com.rennodor.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler INSTANCE;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    private File crashDir;
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    private String versionName;
    private String versionCode;

    /**
     * Names the file from the crash time formatted by dateFormat, falling back to the locale's
     * default date-time format when setDateFormat was not called. If the directory cannot be
     * created it returns without notifying crashLog, but a failed write is only printed and
     * crashLog still receives the file.
     */
    private void log(Throwable ex) {
        long time = System.currentTimeMillis();
        if (dateFormat == null) dateFormat = DateFormat.getDateTimeInstance();
        String formatTime = dateFormat.format(new Date(time));
        File crashLogFile = new File(crashDir, formatTime + ".txt");
        try {
            File parent = crashLogFile.getParentFile();
            if (!parent.exists() && !parent.mkdirs()) return;
            PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(crashLogFile)));
            printWriter.println(formatTime);
            logPhoneInfo(printWriter);
            printWriter.println();
            ex.printStackTrace(printWriter);
            // Each cause in the chain is printed as its own trace after the top-level one.
            for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(printWriter);
            }
            printWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (crashLog != null) {
            crashLog.onLog(crashLogFile);
        }
    }

    private void logPhoneInfo(PrintWriter printWriter) throws PackageManager.NameNotFoundException {
        printWriter.print("Version Name: ");
        printWriter.println(versionName);
        printWriter.print("Version Code：");
        printWriter.println(versionCode);
        printWriter.print("OS Version: ");
        printWriter.println(Build.VERSION.RELEASE);
        printWriter.print("SDK Version：");
        printWriter.print(Build.VERSION.SDK_INT);
        // Reads every declared field of Build by reflection; get("") works because these fields
        // are static and the argument is ignored. A field that fails, including one holding null,
        // is skipped by the empty catch so the rest still print.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                printWriter.print(field.getName());
                printWriter.print("：");
                printWriter.println(field.get("").toString());
            } catch (Exception ignore) {
            }
        }
    }

    public void init(Application context) {
        init(context, null);
    }

    private CrashListener crashListener;
    private DateFormat dateFormat;
    private CrashLog crashLog;

    public void setCrashListener(CrashListener crashListener) {
        this.crashListener = crashListener;
    }

    public void setCrashLog(CrashLog crashLog) {
        this.crashLog = crashLog;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public interface CrashListener {
        void onCrash(Thread thread, Throwable throwable);
    }

    public interface CrashLog {
        void onLog(File file);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        log(ex);
        if (crashListener != null) {
            crashListener.onCrash(thread, ex);
        }
        if (defaultUncaughtExceptionHandler != null) {
            defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void init(Application context, String name) {
        if (context == null) return;
        // With name "demo", reports go to demo/crash under the external storage root. Version info
        // is read once here; if the lookup fails both fields stay null and reports print "null".
        if (name == null) name = context.getPackageName();
        crashDir = new File(Environment.getExternalStorageDirectory().getPath() +
                "/" + name + "/crash");
        // Saved before replacing it so that uncaughtException can chain to the previous handler.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
