/*
 * Declares an activity that adds no members, inheriting everything from ServiceBrowserActivity.
 */
package com.bramero.library_tbs.view;

public class MeetingBombScreenBrowserActivity extends ServiceBrowserActivity {
}
