/*
 * Holds two public, non-final static settings, a flag and a tag; the private constructor blocks
 * instances.
 */
package cn.edu.gartadex.cm.common.util;

public final class Debugs {
    public static boolean enabled = true;
    public static String tag = "tinyUtils";
    
    private Debugs() {
    }
}
