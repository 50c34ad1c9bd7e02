/*
 * Declares an empty interface; implementing it requires no methods.
 */
package com.bramero.vwechat.ui.voip.voipselect.view;

public interface IvoipSelectView {

}
