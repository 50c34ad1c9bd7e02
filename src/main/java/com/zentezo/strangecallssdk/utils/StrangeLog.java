/*
 * Provides verbose, debug, info, warn and error logging entry points whose bodies are empty, so
 * every call is discarded.
 */
package com.zentezo.strangecallssdk.utils;

/**
 * 调试阶段的LOG输出入口，当前各方法均不输出任何内容
 *
 */
public class StrangeLog {

    public static void verbose(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void warn(String tag, String msg) {
    }

    public static void error(String tag, String msg, Throwable tr) {
    }

}
