/*
 * Declares one static method taking a Context; its body is empty.
 */
package com.bramero.vwechat.ui.address.weixin.db;

import android.content.Context;

public class EncryptSqliteTest {

    public static void createSqlite(Context ctx) {
    }
}
