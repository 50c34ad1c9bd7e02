/*
 * Writes timestamped text logs into per-day files under an app-specific folder and removes old
 * ones. A single shared instance from getInstance serves all callers. Most writers open the file
 * named by the current date plus a category suffix in append mode, write one line and close it,
 * while the one-argument writeLog keeps one writer open across calls in logWriter. Each method
 * that writes a file, except writeRedPointLog, first reads the allow_logging entry from ACache and
 * returns at once when it equals "0". Cleanup goes through cleanLogFiles, which deletes entries in
 * the base folder and then starts deleteExpiredLogs on a background thread to age out files in the
 * package folder, while the lower block maps the call-site names onto these writers.
 */
package com.bramero.vwechat.netty.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.rennodor.utils.NetworkUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogFileUtil {
    //全局仅一个日志记录
    private volatile static LogFileUtil instance = null;

    private FileWriter altWriter = null;
    /**
     * Long-lived writer used by the one-argument writeLog; it is null until the first write, and a
     * failed write or closeLogWriter sets it back to null, which makes the next writeLog reopen
     * it.
     */
    private FileWriter logWriter = null;

    /**
     * Base folder, read once when the single instance is built; getLogDir adds the package name
     * below it, and cleanLogFiles scans this base level itself.
     */
    final String logDir = VWeChatApplication.getInstance().commonDocumentDirPath() + Constant.LOG_PATH;

    private LogFileUtil() {

    }

    /**
     * The name is the current date as yyyy-MM-dd followed by _MAIL.txt in the package folder; it
     * is resolved only when openLogWriter runs, so an open logWriter keeps appending to the file
     * of the day it was opened on.
     */
    private File getDailyMailFile() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String subfix = "_MAIL.txt";
        return new File(getLogDir() + df.format(new Date()) + subfix);
    }

    public static LogFileUtil getInstance() {
        // The outer check skips the lock once the instance exists; the inner one, under the class
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (LogFileUtil.class) {
                if (instance == null) {
                    instance = new LogFileUtil();
                }
            }
        }
        return instance;
    }

    private String getLogDir() {
        // The result ends with a slash so callers can append a file name directly; for a package
        // name a.b the files land in logDir followed by a.b/.
        return logDir + VWeChatApplication.getApplication().getPackageName() + "/";
    }

    private void openLogWriter() {
        // 如果当前的未启用的，不记录
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        try {
            File current = getDailyMailFile();
            if (!current.exists()) {
                // Only the parent folders are made here; FileWriter in append mode creates the
                // file itself or adds to it if it already exists.
                current.getParentFile().mkdirs();
            }

            logWriter = new FileWriter(current, true);
        } catch (Exception ex) {
            closeAltWriter();
        }
    }

    public void closeAltWriter() {
        if (altWriter != null) {
            try {
                altWriter.close();
            } catch (IOException e) {
            } finally {
                altWriter = null;
            }
        }
    }

    /**
     * Close errors are ignored and the field is cleared in finally, so after this call logWriter
     * is null whether close succeeded or not.
     */
    public void closeLogWriter() {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
            } finally {
                logWriter = null;
            }
        }
    }

    public void cleanLogFiles() {
        // Works on the base folder, not the package folder; any entry whose name starts with crash
        // or contains an underscore, as the date_suffix.txt names the writers use do, is deleted.
        File dir = new File(logDir);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if(files[i].getName().startsWith("crash")
                        || files[i].getName().contains("_"))
                    files[i].delete();
            }
        }
        // The age pass runs on its own thread, so it may still be deleting files when this method
        // returns.
        deleteExpiredLogs(System.currentTimeMillis());
    }

    /**
     * Each call starts a new thread and returns no handle to it; the reference time comes in as a
     * parameter rather than being read inside the thread.
     */
    public void deleteExpiredLogs(final long time){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar timeCal = Calendar.getInstance();
                timeCal.setTimeInMillis(time);
                // Ages are compared by day of year only: with today at day 100, a file last
                // modified on day 97 gives 3 and is deleted, day 98 gives 2 and is kept; across a
                // year change, today 1 against day 365 gives -364, so that file is kept.
                int today = timeCal.get(Calendar.DAY_OF_YEAR);
                //删除日志文件
                File dir = new File(getLogDir());
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            String logFileName = files[i].getName();

                            long lastModify = files[i].lastModified();
                            // timeCal is reused, so its time is overwritten for each file once
                            // today has been read from it.
                            timeCal.setTimeInMillis(lastModify);
                            int lastModifyDay = timeCal.get(Calendar.DAY_OF_YEAR);

                            // Names with the year, month or day characters, or starting with
                            // email_log, are deleted whatever their age.
                            if(logFileName.contains("年") || logFileName.contains("月") || logFileName.contains("日") || logFileName.startsWith("email_log") ){
                                files[i].delete();
                            }
                            // Names starting with crash escape the age rule, so only the name rule
                            // above or cleanLogFiles removes them.
                            if(!logFileName.startsWith("crash")){
                                int diffDay = today - lastModifyDay;
                                // 只保留最近三天的日志
                                if (diffDay > 2) {
                                    files[i].delete();
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the hour as 0 to 23 in the device's default time zone.
     */
    public int getCurrentHour() {
        Calendar ca = Calendar.getInstance();// 得到日历
        ca.setTime(new Date());// 把当前时间赋给日历
        return ca.get(Calendar.HOUR_OF_DAY);
    }

    public void writeLog(String content) {
        //记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        try {
            // With no open writer, the class lock serialises reopening; closeLogWriter clears the
            // field before openLogWriter assigns a new one.
            if (logWriter == null) {
                synchronized (LogFileUtil.class) {
                    closeLogWriter();
                    openLogWriter();
                }
            }

            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
            // If openLogWriter could not open the file, logWriter is still null and this write
            // throws; the catch drops the line and the next call tries to open again. Lines here
            // end with a bare newline, unlike the carriage return and newline of the per-call
            // writers.
            logWriter.write(String.format("%s:%s\n", df2.format(new Date()), content));
            logWriter.flush();
        } catch (Exception ex) {
            // Discarding the reference makes the next call reopen the daily file.
            logWriter = null;
        }
    }

    public void logException(Exception e) {
    }

    /**
     * 日志文件记录
     *
     * @param record
     */
    public void writeHtmlLog(String record) {
// 记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        // The per-call writers below share one pattern: check allow_logging, create the package
        // folder, prefix the record with the member ID, then open the date-plus-suffix file in
        // append mode, write one line and close it. Any exception, including one from LoginUtil,
        // is swallowed, so a failed call writes nothing and reports nothing.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID:" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            String subfix = "_HTML.txt";
            // The date in the name and the line's timestamp come from the same Date, so a line
            // written just after midnight goes into the new day's file; each call opens its own
            // FileWriter.
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    /**
     * HTTP日志
     *
     * @param record
     */
    public void writeHttpLog(String record) {
// 记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // No milliseconds in this format, unlike the HTML log.
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID:" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            String subfix = "_HTTP.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            // Network type and LoginUtil.getLN() are appended after the record, separated by tabs.
            desFw.write(df2.format(curDateTime) + record + "\t当前网络：" + LoginUtil.GetNetworkType() + "\t当前用户：" + LoginUtil.getLN() + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 缺省日志文件记录
     *
     * @param record
     */
    public void writeDefaultLog(String record) {
        // The file suffix is whatever LoginUtil.getLN() returns; a null value becomes the text
        // null in the file name, as Java string concatenation does.
        writeNamedLog(record, LoginUtil.getLN());
    }

    public void writeNamedLog(String record, String prefix) {
// 记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID:" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            // For a prefix of ERROR the file is yyyy-MM-dd_ERROR.txt in the package folder.
            String subfix = "_" + prefix + ".txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 通讯录日志
     *
     * @param record
     */
    public void writeAddressLog(String record) {
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID:" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            String subfix = "_ADDRESS.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 自定义模块记录
     *
     * @param record
     * @param moduleName
     */
    public void writeModuleLog(String record, String moduleName) {
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            // The module name goes into the line, not the file name, so every module shares the
            // one _other.txt file per day.
            record = "USERID:" + LoginUtil.getMemberID() + " " + moduleName + " module:" + record;
            Date curDateTime = new Date();

            String subfix = "_other.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 记录推送消息日志
     *
     * @param record
     */
    public void writeMsgLog(String record) {
// 记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID：" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            String subfix = "_MSG.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    public void writePhoneLog(String record) {
// 记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID:" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            String subfix = "_PHONE.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    public void writeErrorLog() {
// 记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        try {
            // Every line of the report carries this one timestamp, taken once before writing.
            Date curDateTime = new Date();
            File current = new File(getLogDir());
            if (!current.exists()) {
                current.mkdirs();
            }
            String subfix = "_ERROR.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + InfoManager.getDeviceInfo() + "\r\n");
            desFw.write(df2.format(curDateTime) + InfoManager.getCpuInfo() + "\r\n");
            desFw.write(df2.format(curDateTime) + InfoManager.getMemoryInfo() + "\r\n");
            desFw.write(df2.format(curDateTime) + "当前网络：" + NetworkUtils.getNetworkName(VWeChatApplication.getApplication()) + "\r\n");
            desFw.write(df2.format(curDateTime) + "当前用户：" + LoginUtil.getLN() + "\r\n");
            PackageManager packageManager = VWeChatApplication.getApplication().getPackageManager();
            // getPackageInfo throws if the package is not found; the catch then ends the report
            // after the lines already written.
            PackageInfo packageInfo = packageManager.getPackageInfo(VWeChatApplication.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
            desFw.write(df2.format(curDateTime) + "version：" + packageInfo.versionName + " code:" + packageInfo.versionCode + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 记录小红点日志
     *
     * @param record
     */
    public void writeRedPointLog(String record) {
        // No allow_logging check is made here, so this log is written even when logging is
        // switched off.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID：" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            String subfix = "_RedPoint.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 记录serialNum
     *
     * @param record
     */
    public void writeSnLog(String record) {
// 记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID：" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            String subfix = "_SN.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 服务器Push消息的调试记录
     *
     * @param record
     */
    public void writeOnCreateMessageLog(String record) {
// 记录标签获取
        if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0")) {
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
        File current = new File(getLogDir());
        if (!current.exists()) {
            current.mkdirs();
        }
        try {
            record = "USERID:" + LoginUtil.getMemberID() + " " + record;
            Date curDateTime = new Date();

            String subfix = "_OnCreateMessage.txt";
            FileWriter desFw = new FileWriter(getLogDir() + df.format(curDateTime) + subfix, true);
            desFw.write(df2.format(curDateTime) + record + "\r\n");
            desFw.close();
        } catch (Exception e) {
        }
    }

    // ---- the same writers under the names their callers use ----

    public void log(String content) {
        writeLog(content);
    }

    /**
     * This two-argument overload goes to writeNamedLog's per-call file, not to the long-lived
     * logWriter of the one-argument writeLog.
     */
    public void writeLog(String record, String tag) {
        writeNamedLog(record, tag);
    }

    public void logMessage(String content) {
        writeLog(content);
    }

    public void debug(String content) {
        writeLog(content);
    }

    public void log(Exception e) {
        logException(e);
    }

    public void writeException(Exception e) {
        logException(e);
    }

    public void handleException(Exception e) {
        logException(e);
    }

    public void logHttp(String record) {
        writeHttpLog(record);
    }

    /**
     * Routes to the HTTP log file, _HTTP.txt.
     */
    public void writeMyLogMore(String record) {
        writeHttpLog(record);
    }

    public void writeTagLog(String record, String tag) {
        writeNamedLog(record, tag);
    }

    public void writeMyLog(String record, String tag) {
        writeNamedLog(record, tag);
    }

    public void logWithTag(String record, String tag) {
        writeNamedLog(record, tag);
    }

    /**
     * The tag ERROR makes writeNamedLog use the _ERROR.txt suffix, the same daily file
     * writeErrorLog appends its device report to.
     */
    public void writeError(String record) {
        writeNamedLog(record, "ERROR");
    }

    public void writeInfoLog(String record) {
        // Goes to the file named after LoginUtil.getLN() through writeDefaultLog.
        writeDefaultLog(record);
    }

    public void logConfig(String record) {
        writeDefaultLog(record);
    }

    /**
     * Routes to the address log file, _ADDRESS.txt.
     */
    public void writeKeyLog(String record) {
        writeAddressLog(record);
    }

    public void logMsg(String record) {
        writeMsgLog(record);
    }

    public void logRedPoint(String record) {
        writeRedPointLog(record);
    }

    /** On a crash: the device, memory and version report. */
    public void saveLog() {
        writeErrorLog();
    }

    /** After the logs were uploaded: the crash reports and dated logs go. */
    public void deleteCrash() {
        cleanLogFiles();
    }
}
