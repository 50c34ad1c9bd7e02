package us.zoom.androidlib.util;

/**
 * Stand-in for the Zoom SDK's helper library: a call's length as "mm:ss" (or "h:mm:ss").
 */
public class TimeUtil {
    public static String formateDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
