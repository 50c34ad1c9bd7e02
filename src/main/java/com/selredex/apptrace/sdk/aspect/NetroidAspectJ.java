/*
 * Aspect with an eagerly created instance holding three concurrent maps, each with initial
 * capacity 200; connections maps a key object to ConnectionInfors records of URL, method and
 * request header, all empty by default. A Throwable from creating the instance is stored in
 * initError, leaving instance null.
 */
package com.selredex.apptrace.sdk.aspect;

import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class NetroidAspectJ {
    public static NetroidAspectJ instance = null;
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
        instance = new NetroidAspectJ();
    }

    static class ConnectionInfors {
        String connectionUrl = "";
        String method = "";
        String requestHeader = "";
    }
}
