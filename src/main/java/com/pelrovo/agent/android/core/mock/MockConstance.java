/*
 * Holds one constant, mock, which interface rules make public, static and final.
 */
package com.pelrovo.agent.android.core.mock;

public interface MockConstance {

    boolean mock = true;
}
