package com.rennodor.library.listener;

/**
 * Told where GetData wrote its export.
 */
public interface Result {
    void doLoad(String data);
}
