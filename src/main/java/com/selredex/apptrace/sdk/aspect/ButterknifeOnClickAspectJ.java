/*
 * Aspect whose static initializer creates the public instance once at class initialization,
 * storing any Throwable in initError and leaving instance null instead of failing.
 */
package com.selredex.apptrace.sdk.aspect;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ButterknifeOnClickAspectJ {
    public static ButterknifeOnClickAspectJ instance = null;
    private static Throwable initError = null;

    static {
        try {
            initInstance();
        }catch(Throwable e){
            initError=e;
        }
    }

    private static void initInstance(){
        instance = new ButterknifeOnClickAspectJ();
    }
}
