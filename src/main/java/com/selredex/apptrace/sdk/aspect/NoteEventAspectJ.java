/*
 * Aspect whose static initializer builds the public instance once; a Throwable from that is kept
 * in initError, leaving instance null.
 */
package com.selredex.apptrace.sdk.aspect;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class NoteEventAspectJ {
    public static NoteEventAspectJ instance = null;
    private static Throwable initError = null;

    static {
        try {
            initInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    private static void initInstance() {
        instance = new NoteEventAspectJ();
    }
}
