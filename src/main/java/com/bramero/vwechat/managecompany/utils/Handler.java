package com.bramero.vwechat.managecompany.utils;

public abstract class Handler implements IHandler{

    public Handler parent;

    public Handler getParent() {
        return parent;
    }

    public void setParent(Handler parent) {
        this.parent = parent;
    }

    /**
     * Forwards to the parent; a handler without one ends the chain silently.
     */
    public void handle() {
        if (getParent() != null) {
            getParent().handle();
        }
    }
}
