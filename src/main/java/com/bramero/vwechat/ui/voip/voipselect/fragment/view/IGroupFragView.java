/*
 * Lets a presenter push grouped enterprise contacts and general members into the view.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view;

import java.util.List;
import java.util.Map;

public interface IGroupFragView {
    void showGroups(Map datas);
    void showGeneralMembers(List datas);
}
