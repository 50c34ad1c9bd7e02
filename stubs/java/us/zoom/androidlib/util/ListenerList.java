package us.zoom.androidlib.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Zoom meeting SDK: a list of listeners, safe to change while it is walked. Its native meeting core can't be had here.
 */
public class ListenerList {
    private final CopyOnWriteArrayList<IListener> listeners = new CopyOnWriteArrayList<IListener>();

    public void add(IListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(IListener listener) {
        listeners.remove(listener);
    }

    public IListener[] getAll() {
        return listeners.toArray(new IListener[0]);
    }
}
