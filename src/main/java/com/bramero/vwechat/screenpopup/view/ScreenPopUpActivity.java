/*
 * Activity shown over the lock screen when a message arrives. It hosts the chat-list and chat
 * fragments and switches between them. ScreenPopUpPresenterImpl decides which pane to show and
 * feeds it data, and UnLockPresenterImpl opens the main app on a chosen chat. Fragment taps reach
 * the activity through ClickUnLockToast. A handler shows a short "not unlocked" popup and
 * dismisses it one second later.
 */
package com.bramero.vwechat.screenpopup.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.screenpopup.presenter.ScreenPopUpPresenter;
import com.bramero.vwechat.screenpopup.presenter.ScreenPopUpPresenterImpl;
import com.bramero.vwechat.screenpopup.presenter.UnLockPresenter;
import com.bramero.vwechat.screenpopup.presenter.UnLockPresenterImpl;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * 屏显窗口
 */
public class ScreenPopUpActivity extends Activity implements ScreenPopUpView, View.OnClickListener {
    /**
     * Not final: a recreated activity replaces these with the instances the FragmentManager
     * restored.
     */
    private ScreenChatFragment chatFragment = new ScreenChatFragment();
    private ScreenChatListFragment chatListFragment = new ScreenChatListFragment();
    private final ScreenPopUpPresenter presenter = new ScreenPopUpPresenterImpl(this);
    private final UnLockPresenter unlockPresenter = new UnLockPresenterImpl(this);

    private PopupWindow popupWindow;
    /**
     * Message 0 shows the hint popup and schedules message 1 one second later to dismiss it. For
     * example, a tap at 0 shows it at 100 ms and dismisses it at 1100 ms. A tap at 500 ms finds it
     * already showing, so its own dismissal at 1600 ms is removed when the first one runs at 1100
     * ms.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    removeMessages(0);

                    if (popupWindow != null && !popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(findViewById(R.id.frame));
                    }

                    sendEmptyMessageDelayed(1, 1000);
                    break;
                }
                case 1: {
                    removeMessages(1);

                    try {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    public void wakeScreen() {
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The lock is released right away,
        // so the screen then follows its normal timeout.
        PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP), "bright");
        wakeLock.acquire();
        wakeLock.release();
    }

    @Override
    public void showUnlockToast() {
        // The popup window is created on the first hint and reused after that.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.screen_unlock_toast, null), getResources().getDimensionPixelOffset(R.dimen.dp_318), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        try {
            ((InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Showing is delayed by 100 ms, after the keyboard hide request above.
        handler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void showChatList() {
        getFragmentManager().beginTransaction().hide(chatFragment).show(chatListFragment).commit();
    }

    @Override
    public void showChat(ChatListInfo chat) {
        chatFragment.showChat(chat);
    }

    /**
     * 会话列表或者屏显未解锁时选中某项
     */
    @Override
    public void onChatSelected(ChatListInfo chat) {
        // Used for taps from both fragments; UnLockPresenterImpl decides what a null chat means.
        unlockPresenter.openHomeWithChat(chat);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language is applied before super.onCreate so the layout inflated below uses the saved
        // locale.
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.screen_pop_layout);

        findViewById(R.id.close).setOnClickListener(this);

        // Both fragments are added hidden. The presenter refresh below decides which one is shown.
        // A recreated screen takes back the fragments the manager restored instead of adding new
        // copies.
        if (getFragmentManager().findFragmentByTag("chat") != null) {
            chatFragment = (ScreenChatFragment) getFragmentManager().findFragmentByTag("chat");
            chatListFragment = (ScreenChatListFragment) getFragmentManager().findFragmentByTag("chatList");
        } else {
            getFragmentManager().beginTransaction()
                    .add(R.id.frame, chatFragment, "chat")
                    .add(R.id.frame, chatListFragment, "chatList")
                    .hide(chatFragment)
                    .hide(chatListFragment)
                    .commit();
        }

        // Runs after both fragments are added, because the presenter's response shows one of them.
        presenter.refresh();

        // Set on every create, because restored fragment instances do not keep this field.
        chatFragment.setUnlockListener(this);
        chatListFragment.setUnlockListener(this);

        wakeScreen();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // While the visible chat has typed text, only that chat reloads. Otherwise a full refresh
        // may switch panes.
        if (!chatFragment.isHidden() && chatFragment.hasInputText()) {
            chatFragment.refresh();
        } else {
            presenter.refresh();
        }

        wakeScreen();
    }

    @Override
    public void showChatView() {
        getFragmentManager().beginTransaction().show(chatFragment).hide(chatListFragment).commit();
    }

    @Override
    public void updateChatList(List chatLists) {
        chatListFragment.setItems(chatLists);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * onDestroy drops pending show and dismiss messages before closing any showing popup.
     */
    @Override
    protected void onDestroy() {
        // A toast still due or showing must not outlive this window.
        handler.removeCallbacksAndMessages(null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
}
