package com.bramero.vwechat.ui.im.serverno;

/**
 * 服务号： 会议系统的 bombscreen
 */
public class MeetingBombScreenActivity extends ServiceWebViewActivity {
}
