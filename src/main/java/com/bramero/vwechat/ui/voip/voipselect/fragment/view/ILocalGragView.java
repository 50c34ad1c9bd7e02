/*
 * Lets a presenter push local contacts into the view for display.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view;

import java.util.List;

public interface ILocalGragView {
    void showLocalMembers(List datas);
}
