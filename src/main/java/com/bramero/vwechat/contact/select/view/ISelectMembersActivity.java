/*
 * View contract for showing a member list and a list of disabled members.
 */
package com.bramero.vwechat.contact.select.view;

import java.util.List;

public interface ISelectMembersActivity {
    void showMembers(List members);
    void showSelectedMembers(List disabledMembers);
}
