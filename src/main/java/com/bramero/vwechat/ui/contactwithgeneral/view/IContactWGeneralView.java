/*
 * A view contract: show members, toggle loading, and report the selected, pre-selected and added
 * member lists.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view;

import java.util.ArrayList;
import java.util.List;

public interface IContactWGeneralView {
    void showMembers(List members);

    void setLoading(boolean loading);

    List getSelectedMembers();

    ArrayList getPreSelectedMembers();

    ArrayList getAddedMembers();
}
