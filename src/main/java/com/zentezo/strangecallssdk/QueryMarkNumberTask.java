/*
 * Asks the server for one phone number's mark on a worker thread, passing 1 and the manager's
 * source to the lookup.
 */
package com.zentezo.strangecallssdk;

class QueryMarkNumberTask implements Runnable {
    StrangeCallsManager manager;

    private String phone;

    @Override
    public void run() {
        manager.lookupMarkNumber(phone, 1, manager.source);
    }
}
