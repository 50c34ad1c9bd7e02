/*
 * Aspect with an eagerly created instance and a concurrent map from any key to a Long; a creation
 * failure goes to initError, leaving instance null.
 */
package com.selredex.apptrace.sdk.aspect;

import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class EventAspectJ {
    public static EventAspectJ instance = null;
    private static Throwable initError = null;

    static {
        try {
            initInstance();
        }catch(Throwable e){
            initError=e;
        }
    }

    private static void initInstance(){
        instance = new EventAspectJ();
    }

    private ConcurrentHashMap<Object, Long> startTimes = new ConcurrentHashMap<Object, Long>();

}
