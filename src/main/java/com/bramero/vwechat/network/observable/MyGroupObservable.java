/*
 * Single shared Observable, created through a holder class when first asked for, that passes only
 * MyGroup, MyGroupList and Response objects to its observers. It sets and clears the changed flag
 * around each broadcast, so every accepted object is delivered, and it drops anything else.
 */
package com.bramero.vwechat.network.observable;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.VWTProtocol;

import java.util.Observable;

@NotProguard
public class MyGroupObservable extends Observable {

    public static MyGroupObservable getInstance() {
        return MyGroupObservableHolder.instance;
    }

    private static class MyGroupObservableHolder {

        static MyGroupObservable instance = new MyGroupObservable();
    }

    private MyGroupObservable() {

    }

    @Override
    public void notifyObservers(Object data) {
        if (data instanceof VWTProtocol.MyGroup || data instanceof VWTProtocol.MyGroupList
                || data instanceof VWTProtocol.Response) {
            setChanged();
            super.notifyObservers(data);
            clearChanged();
        }
    }
}
