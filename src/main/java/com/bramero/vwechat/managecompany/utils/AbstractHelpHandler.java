/*
 * Chain base: showHelp forwards to the next handler, or calls dismissHelp at the chain's end.
 */
package com.bramero.vwechat.managecompany.utils;

public abstract class AbstractHelpHandler extends Handler {

    @Override
    public void showHelp() {
        if (getNext() != null) {
            getNext().showHelp();
        } else {
            dismissHelp();
        }
    }


    abstract void dismissHelp();
}
