/*
 * Operations the group chat settings screen calls: loading the group, pinning it, renaming it,
 * opening related screens and setting the result handed back on finish.
 */
package com.bramero.vwechat.chatgroup.chatdetial.presenter;

import android.content.Intent;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

public interface ChatSettingPresenter {

    void load();

    void finishWithResult();

    void setIntent(Intent data);

    void complain();

    void toggleTopChat();

    void renameGroup();

    GroupBean getGroup();

    void openAbout();

    void openGroupSettings();

    void openFindChat();
}
