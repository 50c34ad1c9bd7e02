/*
 * Counts the account's conversations that have unread messages on a worker thread, then hands the
 * result to the view on the UI thread. The database query never runs on the UI thread, and the
 * view is only touched there. The number of unread conversations decides what the popup shows
 * next.
 */
package com.bramero.vwechat.screenpopup.presenter;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.screenpopup.view.ScreenPopUpView;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One unread conversation is shown as a chat, several as a list; with none the popup closes.
 */
public class ScreenPopUpPresenterImpl implements ScreenPopUpPresenter {
    private final ScreenPopUpView view;

    public ScreenPopUpPresenterImpl(ScreenPopUpView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ChatListInfo> unread = new ArrayList<>();
                // Reads the whole conversation list and keeps the ones whose count parses to more
                // than 0. For counts "3", "0" and "x", only the first is kept.
                for (ChatListInfo chat : MessageManager.getInstance(view.getActivity()).getMessageListWithContent(LoginUtil.getMemberID())) {
                    if (unreadCount(chat) > 0) {
                        unread.add(chat);
                    }
                }
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No conversation is left unread, so the popup closes instead of showing
                        // an empty pane.
                        if (unread.isEmpty()) {
                            view.getActivity().finish();
                        } else if (unread.size() == 1) {
                            // With exactly one conversation, its content is loaded before its pane
                            // is shown.
                            view.showChat(unread.get(0));
                            view.showChatView();
                        } else {
                            view.updateChatList(unread);
                            view.showChatList();
                        }
                    }
                });
            }
        }).start();
    }

    private static int unreadCount(ChatListInfo chat) {
        try {
            // parseInt also throws NumberFormatException on null, so a missing count counts as 0,
            // the same as text that is not a number.
            return Integer.parseInt(chat.getNum());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
