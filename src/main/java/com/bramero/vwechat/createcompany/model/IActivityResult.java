/*
 * Callback contract shaped like Activity.onActivityResult: request code, result code and returned
 * intent.
 */
package com.bramero.vwechat.createcompany.model;

import android.content.Intent;

public interface IActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
