package com.bramero.vwechat.ui.voip.vo;

/**
 * A row of the call log tab: the same record as a recent call in the dial pad's search.
 */
public class CallLog extends T9CallLog {
}
