/*
 * Contract offering a single save action that takes nothing and returns nothing.
 */
package com.pelrovo.agent.android.core.mock.opt.db;

public interface DbManager {

    void save();
}
