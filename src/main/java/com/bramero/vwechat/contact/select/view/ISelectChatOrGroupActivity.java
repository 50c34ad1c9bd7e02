/*
 * View contract through which chat and group lists are handed to the screen.
 */
package com.bramero.vwechat.contact.select.view;

import java.util.List;

public interface ISelectChatOrGroupActivity {
void showChats(List list);
void showGroups(List list);
}
