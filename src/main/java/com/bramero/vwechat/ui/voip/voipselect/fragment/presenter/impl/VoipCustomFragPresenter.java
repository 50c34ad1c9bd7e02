/*
 * Presenter for typing in phone numbers by hand. A number that passes the mobile-number pattern
 * and is not yet saved is stored as a custom phone and selected automatically while the
 * participant limit allows, and then the saved-number list is reloaded into the view. The
 * constructor loads that list at once.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl;

import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.ICustomFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.ICustomFragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoipCustomFragPresenter implements ICustomFragPresenter {

    private final ICustomFragView view;

    public VoipCustomFragPresenter(ICustomFragView view) {
        this.view = view;
        loadContacts();// 列表初始化
    }

    public static boolean isValidPhoneNum(String phoneNum) {
        // Accepts eleven digits that start with 13x, 15x except 154, or 180 and 185–189; e.g.
        // "13812345678" matches as "138" plus eight digits, while "15412345678" fails. A null
        // argument throws NullPointerException from matcher.
        Pattern pat = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher matcher = pat.matcher(phoneNum);
        return matcher.matches();
    }

    private void loadContacts() {
        // The list that getSavedNums returns is shown right away, and a later callback replaces it
        // only when its copied result is non-empty.
        view.refreshList(VoipSelectModel.getInstance().getSavedNums(new VoipSelectModel.LoadDataListener() {
            @Override
            public void refresh(Object object) {
                List items = new ArrayList();
                items.addAll((List) object);
                if (items.size() > 0) {
                    view.refreshList(items);
                }
            }
        }));
    }//加载联系人信息

    //添加手动添加的联系人
    @Override
    public void addContact(String phoneNum) {
        // Checks run in order: format first, then duplicates, each with its own toast.
        if (!isValidPhoneNum(phoneNum)) {
            view.ShowToast("请输入正确手机号");
            return;
        }
        if (VoipSelectModel.getInstance().hasSavedNum(phoneNum)) {
            view.ShowToast("该号码已存在");
 } else {
            VoipSelectModel.getInstance().addCustomPhone(phoneNum);
            // The number stays saved even when the limit blocks selecting it.
            if (VoipSelectModel.getInstance().isUnderLimit()) {
                VoipSelectModel.getInstance().addSelectedPhone(phoneNum);
            }
            loadContacts();
        }
    }
}
