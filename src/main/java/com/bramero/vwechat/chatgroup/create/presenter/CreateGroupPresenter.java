/*
 * Presenter for the create-group screen: it enables the next button once the group name has at
 * least two characters, opens the contact picker, and turns the picked members into a create-group
 * request. The picker delivers its selection to CreatePickMemberCallback.waitAndCountDown along
 * with a CountDownLatch. The callback stores that latch, checks the member count and calls
 * createGroup. The request listener then shows a toast, updates the loading state and counts the
 * latch down, finishing the activity only on success.
 */
package com.bramero.vwechat.chatgroup.create.presenter;

import android.app.Activity;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.create.view.ICreateGroupView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CreateGroupPresenter implements ICreateGroupPresenter {
    private final ICreateGroupView view;
    private final Activity activity;

    /**
     * Both outcomes count down the latch stored by waitAndCountDown, so whatever waits on it is
     * released whether the request succeeds or fails.
     */
    private final IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onSuccess(Object o) {
            view.showToast2("创建成功");
            view.showLoading();
            activity.finish();
            if (pickMemberCallback.latch != null) {
                pickMemberCallback.latch.countDown();
            }
        }

        @Override
        public void onFailed(Object o) {
            view.showToast2("创建失败");
            view.hideLoading();
            if (pickMemberCallback.latch != null) {
                pickMemberCallback.latch.countDown();
            }
        }
    };
    /**
     * One shared instance: the picker calls into it and the request listener reads its latch
     * field.
     */
    private final CreatePickMemberCallback pickMemberCallback = new CreatePickMemberCallback();
    public CreateGroupPresenter(ICreateGroupView view, Activity activity) {
        this.view = view;
        this.activity = activity;

        // Runs the empty-text path once, so the clear button starts hidden and the next button
        // disabled.
        onSearchTextChanged("");
    }

    @Override
    public void openMemberPicker() {
        String name = view.getName();
        // Same two-character minimum as onSearchTextChanged, so the picker opens only when next
        // would be enabled.
        if (name != null && name.length() > 1) {
            new ContactsBuilder()
                    .addFlag(2).addFlag(16)
                    .addFlag(4096).setTag("search_history_group").setKeyword(LoginUtil.getCorpID())
                    .setTitle(activity.getString(R.string.add_group_members)).setCallback(pickMemberCallback)
                    .setItemProvider(new ContactsItemProviderImpl() {

                        @Override
                        public ContactItem createItem(WeixinInfo entity, PickMode mode) {
                            ContactItem item = new ContactItem(entity, mode);
                            // Flags the logged-in member's own row through setDisNeedSelf.
                            if (entity.getId().equals(LoginUtil.getMemberID()))
                                item.setDisNeedSelf(true);
                            return item;
                        }
                    }).start(activity);
        }
    }

    @Override
    public void clearSearch() {
        view.setName("");
    }

    @Override
    public void onSearchTextChanged(String text) {

        boolean btnEnable;
        // text must be non-null. Length alone drives the clear button, while next needs more than
        // one character: "a" shows clear but keeps next disabled, and "ab" enables both.
        int length = text.length();
        if (length > 0) {
            view.showClearButton();
        } else {
            view.hideClearButton();
        }

        if (StringUtils.isNotEmpty(text) && text.length() > 1) {
            btnEnable = true;
        } else {
            btnEnable = false;
        }
        if (btnEnable) {
            view.enableNextButton();
        } else {
            view.disableNextButton();
        }
    }

    public void createGroup(List ids) {
        // Removes the logged-in member's id before the emptiness check, so a selection of only
        // oneself reports that no members were chosen.
        if (ids != null)
            ids.remove(LoginUtil.getMemberID());

        if (ids == null || ids.isEmpty()) {
            view.showToast2("未选择群组成员");
        } else {
            // hideLoading is called before the request. Once the reply comes back, the listener
            // calls showLoading on success and hideLoading on failure.
            view.hideLoading();
            RequestNetty.createGroup(view.getName(), ids, requestListener);
        }
    }

    private class CreatePickMemberCallback extends ContactCallback.ContactCallbackImpl {
        CountDownLatch latch;

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean shouldSkip(WeixinInfo weixinInfo) {
            // 当前用户不允许选择
            try {
                // Any exception skips the contact rather than letting it into the list.
                return LoginUtil.getMemberID().equals(weixinInfo.getId());
            } catch (Exception e) {
                return true;
            }
        }

        @Override
        public boolean acceptInList(WeixinInfo member, List waitingItems) {
            /*
             * 限制候选人数量
             */
            if (waitingItems != null && waitingItems.size() >= 99) {
                view.showToast2("本群人数已达上限，无法新增");
                return false;
            }

            /*
             * 判断是否是自己，不加入候选
             */
            if (member.getId().equals(LoginUtil.getMemberID(null)))
                return false;
            return super.acceptInList(member, waitingItems);
        }

        @Override
        public boolean waitAndCountDown(List selectedValues, CountDownLatch latch) {

            // Stored first so the request listener can count it down when the create request
            // returns.
            this.latch = latch;

            if (selectedValues != null && !selectedValues.isEmpty()) {
                int sz = selectedValues.size();

                // Self is kept out of the picker, so 2 picks plus the creator meet the
                // three-person minimum; with 1 pick the toast shows and the selection goes to the
                // superclass instead.
                if (sz < 2) {// 少于3人
                    view.showToast2("本群人数不足3人，无法创建");
                    return super.waitAndCountDown(selectedValues, latch);
                }

                // Above 99 picks, which is over 100 with the creator, the same superclass path is
                // taken.
                if (sz > 99) { // 大于100
                    view.showToast2("群组人数大于100，无法创建");
                    return super.waitAndCountDown(selectedValues, latch);
                }

                List ids = new ArrayList<>();
                for (WeixinInfo weixinInfo : (List<WeixinInfo>) selectedValues) {
                    ids.add(weixinInfo.getId());
                }
                // The latch is not counted down here; the request listener does that when the
                // reply arrives.
                createGroup(ids);
            } else {
                // An empty selection releases the latch at once, since no request will be sent.
                if (latch != null) {
                    latch.countDown();
                }
            }
            return true;
        }
    }
}
