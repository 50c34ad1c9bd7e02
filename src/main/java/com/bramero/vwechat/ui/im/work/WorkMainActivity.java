package com.bramero.vwechat.ui.im.work;

import android.app.Activity;

import com.bramero.vwechat.NotProguard;

/**
 * Description:工作圈Activity
 */
@NotProguard
public class WorkMainActivity extends Activity {
}
