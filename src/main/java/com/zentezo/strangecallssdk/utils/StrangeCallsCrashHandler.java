/*
 * A single eagerly created uncaught-exception handler. On a crash it shows a toast from a helper
 * thread, writes collected device info and the stack trace chain to a timestamped file on external
 * storage, waits three seconds and kills the process. A null throwable goes instead to
 * defaultHandler when that is set.
 */
package com.zentezo.strangecallssdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 崩溃日志处理类
 */
public class StrangeCallsCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created at class load; the private constructor leaves this as the only instance.
     */
    private static StrangeCallsCrashHandler instance = new StrangeCallsCrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Written as key=value lines at the top of each crash log, in HashMap iteration order.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private StrangeCallsCrashHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable; every other case, and a null
        // throwable with no default handler, ends the process below.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 3000 ms pause gives the toast thread time to show its message before the
                // process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
               StrangeLog.error("CrashHandler", "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,提示用户并保存崩溃日志
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        new Thread() {
            public void run() {
                // Toast needs a Looper on the calling thread, so this thread prepares one and
                // loops until the process ends.
                Looper.prepare();
                Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        // The log is written on the crashing thread before returning, so it is saved before the
        // sleep and kill.
        saveCrashLog(ex);
        return true;
    }

    @SuppressLint("SdCardPath")
    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // After the full trace, the loop prints each cause's trace on its own, starting from the
        // direct cause.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            fileName = "crash-" + time + "-" + timestamp + ".log";
            // Writes only when external storage is mounted; otherwise no file is written but the
            // name is still returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + "/StrangeCalls/crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
        } catch (Exception e) {
            StrangeLog.error("CrashHandler", "an error occured while writing file...",
                    e);
            // A failed write returns null instead of the name.
            fileName = null;
        }
        return fileName;
    }

}
