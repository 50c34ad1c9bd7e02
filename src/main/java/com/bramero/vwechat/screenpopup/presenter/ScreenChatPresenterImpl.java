package com.bramero.vwechat.screenpopup.presenter;

import com.bramero.vwechat.screenpopup.model.ScreenChatReadStateModel;
import com.bramero.vwechat.screenpopup.service.SendMessageService;
import com.bramero.vwechat.screenpopup.view.ScreenChatView;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.util.AllUtil;

import java.util.ArrayList;
import java.util.List;

public class ScreenChatPresenterImpl implements ScreenChatPresenter {
    private final ScreenChatView view;
    private ChatListInfo chat;
    private List<ChatEntity> messages = new ArrayList<>();

    public ScreenChatPresenterImpl(ScreenChatView view) {
        this.view = view;
    }

    @Override
    public void loadChat(ChatListInfo chat) {
        if (chat != null) {
            this.chat = chat;
        }
        if (this.chat == null) {
            return;
        }
        final ChatListInfo current = this.chat;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only looked at here: the messages stay unread until the chat is opened in the app.
                ScreenChatReadStateModel.chatReadState.set(true);
                List<ChatEntity> unread;
                try {
                    unread = MessageManager.getInstance(view.getActivity()).getAllUnreadInfos(current.getListID());
                } catch (Exception e) {
                    unread = new ArrayList<>();
                } finally {
                    ScreenChatReadStateModel.chatReadState.set(false);
                }
                final List<ChatEntity> loaded = unread;
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messages = loaded;
                        showChatInfo();
                    }
                });
            }
        }).start();
    }

    @Override
    public void showChatInfo() {
        if (chat == null) {
            return;
        }
        view.setName(chat.getSenderName());
        view.setTime(AllUtil.showTimeStr(chat.getLastTime()));
        view.setCount(String.valueOf(messages.size()));
        view.showMessages(messages);
    }

    @Override
    public void pushChatInfo() {
        view.onChatSelected(chat);
    }

    @Override
    public void sendReply() {
        String text = view.getInputText().trim();
        if (chat == null || text.isEmpty()) {
            return;
        }
        SendMessageService.startSendService(view.getActivity(), chat.getSenderName(), chat.getListID(), text, chat.getType());
        view.getActivity().finish();
    }
}
