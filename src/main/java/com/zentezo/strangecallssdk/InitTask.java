/*
 * Runs the manager's startup work in order on a worker thread: copy the database first, then
 * register if needed.
 */
package com.zentezo.strangecallssdk;

class InitTask implements Runnable {
    StrangeCallsManager manager;

    @Override
    public void run() {
        manager.copyDatabase();
        manager.registerIfNeeded();
    }
}
