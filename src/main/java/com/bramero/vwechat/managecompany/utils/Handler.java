package com.bramero.vwechat.managecompany.utils;

public abstract class Handler implements IHandler{

    public Handler parent;

    public Handler getNext() {
        return parent;
    }

    public void setNextHandler(Handler parent) {
        this.parent = parent;
    }

    /**
     * Forwards to the next handler; a handler without one ends the chain silently.
     */
    public void showHelp() {
        if (getNext() != null) {
            getNext().showHelp();
        }
    }
}
