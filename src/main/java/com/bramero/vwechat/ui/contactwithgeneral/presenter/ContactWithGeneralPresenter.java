/*
 * Drives a contact-picking screen for "general" contacts. The constructor reads stored contact
 * ids, loads the matching members, drops any that the builder's callback asks to skip, and shows
 * the rest. confirm and cancel hand the selection to that callback on a worker pool and then
 * usually finish the hosting Activity. selectChat and selectGroup open SelectChatOrGroupActivity
 * with mode 1 or 2. The builder is held statically, so every presenter reads whichever builder the
 * most recent constructor stored.
 */
package com.bramero.vwechat.ui.contactwithgeneral.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.select.view.SelectChatOrGroupActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.IContactWGeneralView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactWithGeneralPresenter implements IContactWGpresenter {
    private final IContactWGeneralView view;
    private final Context context;

    private final ExecutorService executor;
    /**
     * Static and overwritten by each constructor; isSingleChoice and isAutoReturn read the flags
     * from it.
     */
    private static ContactsBuilder contactsBuilder;
    /**
     * Set true by confirm and false by cancel, then overwritten on a worker thread by the callback
     * result, which the finally block reads.
     */
    boolean picked;

    public ContactWithGeneralPresenter(IContactWGeneralView view, Context context, ContactsBuilder contactsBuilder) {
        this.view = view;
        this.context = context;
        ContactWithGeneralPresenter.contactsBuilder = contactsBuilder;
        // Each submitted task shuts the pool down in its finally block, so once one confirm or
        // cancel task finishes, later calls fail the isShutdown check and do nothing.
        executor = Executors.newFixedThreadPool(5);
        // The stored ids are comma-separated; for example "a,b" becomes ["a","b"].
        String[] ids = VWeChatApplication.getInstance().getSpUtil().getGeneralContactIds().split(",");
        ArrayList<String> contactIds = new ArrayList<String>();
        Collections.addAll(contactIds, ids);

        WeixinService weixinService = new WeixinService(context);
        List<WeixinInfo> members = weixinService.getGroupMemberByIds(contactIds);

        //过滤回调要求隐藏的成员
        List<WeixinInfo> weixinInfos = new ArrayList<>();
        // Removals are made on this copy while iterating the original list, which avoids modifying
        // the list being looped over.
        weixinInfos.addAll(members);
        // With no callback, every loaded member is shown.
        if (contactsBuilder.callback != null) {
            for (WeixinInfo member : members) {
                boolean invisible;
                invisible = contactsBuilder.callback.shouldSkip(member);
                if (invisible) {
                    weixinInfos.remove(member);
                }
            }
        }
        this.view.showMembers(weixinInfos);
    }

    @Override
    public void confirm() {
        final List selectedMembers = this.view.getSelectedMembers();
        List addedMembers = this.view.getAddedMembers();
        // Both lists must be non-empty; otherwise a toast is shown and picked is left unchanged.
        if (selectedMembers.size() < 1) {
            Toast.makeText(context, "请至少选择一人", Toast.LENGTH_LONG).show();
            return;
        }

        if (addedMembers.size() < 1) {
            Toast.makeText(context, "请至少添加一人", Toast.LENGTH_LONG).show();
            return;
        }
        // The latch, with a count of one, is handed to the callback; this method never awaits it
        // or counts it down.
        final CountDownLatch mCountDownLatch = new CountDownLatch(1);
        picked = true;

        if (isSingleChoice()) {
            // The loading state is only shown and cleared when auto-return is off.
            if (!isAutoReturn()) {
                this.view.setLoading(true);
            }

            // If the callback is null or the pool is already shut down, nothing runs.
            if (executor != null && !executor.isShutdown() && contactsBuilder.callback != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The callback's boolean decides the outcome: true finishes the
                            // Activity, false keeps it open and only clears loading.
                            picked = contactsBuilder.callback.processWithLatch(selectedMembers,
                                    mCountDownLatch, context);

                        } catch (Exception e) {
                            // After an exception, picked keeps the true set above, so the Activity
                            // still finishes.
                            Log.e("ContactsPresenter",
                                    "contact pick complete, but callback has exception");
                        } finally {
                            if (picked) {
                                if (!isAutoReturn()) {
                                    view.setLoading(false);
                                }
                                executor.shutdown();
                                try {
                                    ((Activity) context).finish();
                                } catch (Exception e) {

                                }
                            } else {
                                // Posting to the main looper runs the view update on the UI
                                // thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAutoReturn()) {
                                            view.setLoading(false);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else {
            // In multi-choice mode, no latch is passed, the callback result is ignored and the
            // Activity always finishes.
            if (executor != null && !executor.isShutdown() && contactsBuilder.callback != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            contactsBuilder.callback.processWithLatch(selectedMembers, null,
                                    context);

                        } catch (Exception e) {
                            e.getMessage();
                        } finally {
                            executor.shutdown();
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void selectChat() {
        Activity ctx = null;
        try {
            ctx = (Activity) context;
        } catch (Exception e) {
        }
        // ctx stays null when context is not an Activity; mode 1 is passed here.
        SelectChatOrGroupActivity.start(ctx, 1, this.view.getPreSelectedMembers(), contactsBuilder);
    }

    @Override
    public void cancel() {
        picked = false;
        final CountDownLatch mCountDownLatch = new CountDownLatch(1);
        if (executor != null && !executor.isShutdown() && contactsBuilder.callback != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Null members tell the callback this was a cancel; whatever it returns,
                        // the finally block finishes the Activity.
                        picked = contactsBuilder.callback.processWithLatch(null, null,
                                context);
                    } catch (Exception e) {
                        Log.e("ContactsPresenter",
                                "contact pick complete, but callback has exception");
                    } finally {
                        executor.shutdown();
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }

    @Override
    public void selectGroup() {
        Activity ctx = null;
        try {
            ctx = (Activity) context;
        } catch (Exception e) {
        }
        SelectChatOrGroupActivity
                .start(ctx, 2, this.view.getPreSelectedMembers(), contactsBuilder);
    }

    boolean isSingleChoice() {
        // flags is a bitmask; for example, 0x4040 sets both single choice and auto-return.
        return (contactsBuilder.flags & 0x40) != 0;
    }

    boolean isAutoReturn() {
        return (contactsBuilder.flags & 0x4000) != 0;
    }
}
