/*
 * Leaves the lock-screen popup for the main screen. It asks the system to dismiss the keyguard,
 * starts the home activity with the extras of a message notification, then closes the popup.
 */
package com.bramero.vwechat.screenpopup.presenter;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.screenpopup.view.ScreenPopUpView;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

/**
 * Asks to unlock the screen and opens the main screen on its message tab, as a message
 * notification does.
 */
public class UnLockPresenterImpl implements UnLockPresenter {
    private final ScreenPopUpView view;

    public UnLockPresenterImpl(ScreenPopUpView view) {
        this.view = view;
    }

    @Override
    public void openHomeWithChat(ChatListInfo chat) {
        Activity activity = view.getActivity();
        // requestDismissKeyguard exists from API 26 on. On older versions no unlock is requested
        // here, and the home screen is only started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).requestDismissKeyguard(activity, null);
        }
        Intent intent = new Intent(activity, HomeTabHostAcitivity.class);
        intent.putExtra(Constant.COMING_WITH_NOTIFICATION, true);
        intent.putExtra(Constant.COMING_WITH_NOTIFICATION_TYPE, Constant.COMING_WITH_NOTIFICATION_TYPE_MSG);
        // CLEAR_TOP with SINGLE_TOP reuses a home activity that is already in the task. The
        // activities above it are closed, and it gets the new extras instead of a second copy
        // being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Finishes the popup so that it does not stay over the lock screen after the app opens.
        activity.finish();
    }
}
