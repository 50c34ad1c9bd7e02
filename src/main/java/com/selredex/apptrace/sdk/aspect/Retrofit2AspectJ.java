/*
 * Aspect with an eagerly created instance and a concurrent map, initial capacity 200, from a key
 * object to ConnectionInfors records holding URL, method, request header, request body and
 * response body, all empty by default. A creation failure is stored in initError, leaving instance
 * null.
 */
package com.selredex.apptrace.sdk.aspect;

import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class Retrofit2AspectJ {
    public static Retrofit2AspectJ instance = null;
    private static Throwable initError = null;
    private ConcurrentHashMap<Object, ConnectionInfors> connections = new ConcurrentHashMap<Object, ConnectionInfors>(200);
    static {
        try {
            initInstance();
        }catch(Throwable e){
            initError=e;
        }
    }

    private static void initInstance(){
        instance = new Retrofit2AspectJ();
    }

    static class ConnectionInfors {
        String connectionUrl = "";
        String method = "";
        String requestHeader = "";
        String requestBody = "";
        String responseBody = "";
    }
}
