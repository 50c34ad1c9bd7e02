/*
 * Contract with a mock-state query plus start, complete and destory callbacks.
 */
package com.pelrovo.agent.android.core.mock;

public interface TraceMock {
    boolean isMock();
    void start();
    void complete();
    void destory();
}
