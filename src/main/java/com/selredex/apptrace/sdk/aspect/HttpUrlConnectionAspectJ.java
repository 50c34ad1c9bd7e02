/*
 * Its static initializer creates the public instance when the class is initialized; a Throwable
 * from that lands in initError, and instance stays null.
 */
package com.selredex.apptrace.sdk.aspect;

import org.aspectj.lang.annotation.Aspect;

/**
 * HttpURLConnection http请求切面
 */
@Aspect
public class HttpUrlConnectionAspectJ {
    public static HttpUrlConnectionAspectJ instance = null;
    private static Throwable initError = null;

    static {
        try {
            initInstance();
        }catch(Throwable e){
            initError=e;
        }
    }

    private static void initInstance(){
        instance = new HttpUrlConnectionAspectJ();
    }
}
