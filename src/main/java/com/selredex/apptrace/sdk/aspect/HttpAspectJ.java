/*
 * Aspect whose static initializer creates the public instance once, storing any Throwable in
 * initError and leaving instance null.
 */
package com.selredex.apptrace.sdk.aspect;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class HttpAspectJ {
    public static HttpAspectJ instance = null;
    private static Throwable initError = null;

    static {
        try {
            initInstance();
        }catch(Throwable e){
            initError=e;
        }
    }

    private static void initInstance(){
        instance = new HttpAspectJ();
    }
}
