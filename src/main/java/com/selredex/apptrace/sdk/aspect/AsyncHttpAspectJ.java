/*
 * Aspect that keeps one eagerly created instance and a concurrent map from an arbitrary key object
 * to ConnectionInfors, a record of one HTTP call's URL, method, timing, headers, body, result and
 * trace ids. The static initializer builds the instance when the class is initialized; any
 * Throwable is kept in initError so class loading still succeeds, with instance left null.
 */
package com.selredex.apptrace.sdk.aspect;

import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class AsyncHttpAspectJ {

    /**
     * Stays null when construction in the static initializer threw.
     */
    public static AsyncHttpAspectJ instance = null;
    private static Throwable initError = null;

    /**
     * Initial capacity 200; ConcurrentHashMap rejects null keys and values.
     */
    private ConcurrentHashMap<Object, ConnectionInfors> connections = new ConcurrentHashMap<Object, ConnectionInfors>(200);

    //static类初始化时执行，这里并不是单例的
    static {
        try {
            initInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    private static void initInstance() {
        instance = new AsyncHttpAspectJ();
    }

    //存储异步http请求链接数据（如：header），使用ConcurrentHashMap映射
    static class ConnectionInfors {
        String connectionUrl = "";
        String method = "";
        long startTime;
        long endTime;

        int retCode;
        String requestHeader = "";
        String requestBody = "";
        int sendLength;

        String nwError = "";
        String event = "";

        String traceId = "";
        String parentSpanId = "";
        String spanId = "";

        @Override
        public String toString() {
            return "ConnectionInfors{" +
                    "connectionUrl='" + connectionUrl + '\'' +
                    ", method='" + method + '\'' +
                    ", connectionStartTime=" + startTime +
                    ", connectionEndTime=" + endTime +
                    ", retCode=" + retCode +
                    ", requestHeader='" + requestHeader + '\'' +
                    ", requestBody='" + requestBody + '\'' +
                    ", sendLength=" + sendLength +
                    ", nwError='" + nwError + '\'' +
                    ", event='" + event + '\'' +
                    '}';
        }
    }
}
