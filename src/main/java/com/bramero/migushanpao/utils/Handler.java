/*
 * Holds a settable next link, null until it is set, and leaves the IHandler work to subclasses.
 */
package com.bramero.migushanpao.utils;

/**
 * 责任链中的一环，持有下一环
 */
public abstract class Handler implements IHandler {

    private Handler nextHandler;

    public Handler getNextHandler() {
        return nextHandler;
    }

    public void setNextHandler(Handler nextHandler) {
        this.nextHandler = nextHandler;
    }
}
