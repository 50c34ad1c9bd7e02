/*
 * Static helpers for date formatting, calendar arithmetic, file and directory deletion, an
 * append-only debug log, byte-size formatting and phone-number normalisation. The two
 * SimpleDateFormat fields are shared by every caller. The log location DIR plus NAME is fixed when
 * the class loads, and writing happens only when LOGSWITCH equals "on". DeleteFolder dispatches to
 * deleteFile or deleteDirectory, and deleteDirectory recurses through both.
 */
package com.bramero.voipapp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 系统相关
 *
 */
public final class SystemUtil {

    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static SimpleDateFormat formatShort = new SimpleDateFormat("MM/dd HH:mm");

    public static final String LOGSWITCH = "off";
    /**
     * Computed once at class load from the external storage root, with "/ylcontent/log/" appended.
     */
    public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylcontent/log/";

    /**
     * Uses the date at class load, so a process that runs past midnight keeps appending to the
     * same day's file.
     */
    public static final String NAME = "log" + getCurrentDateString() + ".txt";

    private SystemUtil() {
        // ignore
    }

    public static String toDateAndTimeString(Date date) {
        return formatter.format(date);
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" and returns null instead of throwing when the text cannot be
     * parsed.
     */
    public static Date parseDateAndTime(String date) {
        Date result = null;

        try {
            result = formatter.parse(date);
        } catch (ParseException e) {
            // ignore
        }

        return result;
    }

    public static String toDateAndTimeShortString(Date date) {
        return formatShort.format(date);
    }

    /**
     * Sets field to amount, or adds amount to it when isRelative, then pins the time to 00:00:00
     * or 23:59:59. Milliseconds are left as they were. Calendar is lenient by default, so an
     * overflow rolls over: DAY_OF_MONTH of 1 March plus -1 becomes the last day of February.
     */
    public static void setCalendar(Calendar value, int field, int amount,
                                   boolean startOfDay, boolean isRelative) {
        if (isRelative) {
            value.set(field, value.get(field) + amount);
        } else {
            value.set(field, amount);
        }

        if (startOfDay) {
            value.set(Calendar.HOUR_OF_DAY, 0);
            value.set(Calendar.MINUTE, 0);
            value.set(Calendar.SECOND, 0);
        } else {
            value.set(Calendar.HOUR_OF_DAY, 23);
            value.set(Calendar.MINUTE, 59);
            value.set(Calendar.SECOND, 59);
        }
    }

    /**
     * Works on clones, so the arguments are not changed.
     */
    public static int dateDiff(Calendar start, Calendar end) {
        Calendar startDate = (Calendar) start.clone();
        Calendar endDate = (Calendar) end.clone();
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        endDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);
        long theday = 24 * 60 * 60 * 1000l;

        // Both dates are truncated to midnight, then subtracted in whole days. The result is
        // positive when start is after end: 10th 15:00 minus 8th 09:00 gives 2.
        return (int) ((startDate.getTimeInMillis() - endDate.getTimeInMillis()) / theday);
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value, where Sunday is 1 and Saturday is 7. Any other number
     * returns null.
     */
    public static String getChinaWeekStr(int day_week) {
        String day = null;
        switch (day_week) {
            case 1:
                day = "星期日";
                break;
            case 2:
                day = "星期一";
                break;
            case 3:
                day = "星期二";
                break;
            case 4:
                day = "星期三";
                break;
            case 5:
                day = "星期四";
                break;
            case 6:
                day = "星期五";
                break;
            case 7:
                day = "星期六";
                break;
        }
        return day;

    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true, 否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Only an existing regular file is deleted. A directory or a missing path returns false.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true, 否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        boolean flag = false;
        // The separator is appended so the path names the directory itself before it is listed.
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        //删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Stops at the first entry that fails to delete. Entries already deleted stay deleted, and
        // the directory itself is kept.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据路径删除指定的目录或文件，无论存在与否
     *
     * @param sPath 要删除的目录或文件
     * @return 删除成功返回 true，否则返回 false。
     */
    public static boolean DeleteFolder(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) {  // 不存在返回 false
            return flag;
        } else {
            // 判断是否为文件
            if (file.isFile()) {  // 为文件时调用删除文件方法
                return deleteFile(sPath);
            } else {  // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }

    /**
     * 用于写日志调试
     */
    public static void writeDebugLog(String msg) {
        // The whole method does nothing unless LOGSWITCH equals "on".
        if ("on".equals(LOGSWITCH)) {
            //生成文件夹之后，再生成文件，不然会出错
            File exportDirPath = new File(DIR);
            //文件夹是否已经存在
            if (!exportDirPath.exists()) {
                exportDirPath.mkdirs();
            }
            File logFile = new File(exportDirPath, NAME);
            try {
                // Opens in append mode, and the message bytes go in as given, with no newline
                // added. I/O errors are printed, not thrown.
                FileOutputStream fos = new FileOutputStream(logFile, true);
                fos.write(msg.getBytes());
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String getCurrentDateString() {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * 格式化byte为B、KB、MB或GB
     */
    public static String FormetFileSize(long fileS) {

        // The thresholds are 1024, 1024² and 1024³, and "#.00" keeps two decimals. 1536 gives
        // "1.50KB", 1048576 gives "1.00MB", and a negative size falls into the bytes branch, e.g.
        // "-5B".
        DecimalFormat df = new DecimalFormat("#.00");

        String fileSizeString = "";
        if (fileS == 0) {
            return "0B";
        } else if (fileS < 1024) {
            fileSizeString = (fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {

            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {

            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static String getFileNameFromPath(String path) {
        int start = path.lastIndexOf("/");
        int end = path.length();
        // end is the string length, so it is never -1. "/a/b.txt" gives "b.txt", "b.txt" is
        // returned whole, "dir/" gives "", and "" gives null.
        if (start != -1 && end != -1) {
            return path.substring(start + 1, end);
        } else {
            if (end > 0) {
                return path;
            } else {
                return null;
            }
        }
    }

    public static String regularPhoneNum(String phoneNumber) {
        // Removes "+86", URLConstant.postfix, spaces and hyphens in that order. "+86 12-34_v"
        // becomes "1234".
        String replace1 = phoneNumber.replace("+86", "");
        String replace2 = replace1.replace(URLConstant.postfix, "");
        String replace3 = replace2.replace(" ", "");
        return replace3.replace("-", "");
    }

}
