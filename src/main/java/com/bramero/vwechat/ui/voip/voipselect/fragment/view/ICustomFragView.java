/*
 * Callback surface a custom-number presenter uses to toast and refresh the list.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view;

import java.util.List;

public interface ICustomFragView {
    void ShowToast(String msg);
    void refreshList(List datas);
}
