/*
 * Aspect with an eagerly created instance holding three concurrent maps of initial capacity 200;
 * connections maps a key object to ConnectionInfors records whose URL, method, request header and
 * request body default to empty strings. Any Throwable from creating the instance is stored in
 * initError, leaving instance null.
 */
package com.selredex.apptrace.sdk.aspect;

import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class VolleyAspectJ {
    public static VolleyAspectJ instance = null;
    private static Throwable initError = null;
    private ConcurrentHashMap<Object, ConnectionInfors> connections = new ConcurrentHashMap<Object, ConnectionInfors>(200);
    private ConcurrentHashMap<Object, Object> requestTimes = new ConcurrentHashMap<Object, Object>(200);

    private ConcurrentHashMap<Object, Object> responseBodies = new ConcurrentHashMap<Object, Object>(200);

    static {
        try {
            initInstance();
        }catch(Throwable e){
            initError=e;
        }
    }

    private static void initInstance(){
        instance = new VolleyAspectJ();
    }

    static class ConnectionInfors {
        String connectionUrl = "";
        String method = "";
        String requestHeader = "";
        String requestBody = "";
    }
}
