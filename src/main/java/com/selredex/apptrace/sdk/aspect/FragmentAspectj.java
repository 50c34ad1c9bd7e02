/*
 * Aspect with an eagerly created instance holding two concurrent maps with initial capacity 200;
 * the static initializer catches any Throwable from creating it into initError, leaving instance
 * null.
 */
package com.selredex.apptrace.sdk.aspect;

import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class FragmentAspectj {
    public static FragmentAspectj instance = null;
    private static Throwable initError = null;

    static {
        try {
            initInstance();
        }catch(Throwable e){
            initError=e;
        }
    }

    private static void initInstance(){
        instance = new FragmentAspectj();
    }

    //哈希映射
    private ConcurrentHashMap<Object, Object> fragmentTimes = new ConcurrentHashMap<Object, Object>(200);
    private ConcurrentHashMap<Object, Object> fragmentInfos = new ConcurrentHashMap<Object, Object>(200);

}
