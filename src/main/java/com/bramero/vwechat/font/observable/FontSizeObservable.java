/*
 * Single shared observable for font size changes that raises and clears its own changed flag, so
 * any caller can broadcast directly.
 */
package com.bramero.vwechat.font.observable;

import com.bramero.vwechat.NotProguard;

import java.util.Observable;

@NotProguard
public class FontSizeObservable extends Observable {
    private FontSizeObservable() {
    }

    public static FontSizeObservable getInstance() {
        return FontSizeObservableHolder.instance;
    }

    @Override
    public void notifyObservers(Object data) {
        // Without this flag java.util.Observable would notify nobody.
        setChanged();
        try {
            super.notifyObservers(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearChanged();
    }

    private static class FontSizeObservableHolder {
        static FontSizeObservable instance = new FontSizeObservable();
    }
}
