/*
 * One step in a chain of help overlays. Each step shows its layout in a dialog until its close
 * button is tapped, then records that in SharedPreferences. It hands the same dialog to the next
 * step, which swaps in its own layout, and the last step cancels the dialog.
 */
package com.bramero.vwechat.managecompany.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;

public class HelpHandler extends AbstractHelpHandler implements View.OnClickListener {

    private int layoutResId;
    private Activity activity;
    private Dialog dialog;
    private final String preferenceKey;

    public HelpHandler(String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }

    public HelpHandler(String preferenceKey, int layoutResId, Activity activity) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        // The key gets the LoginUtil.getLN() value appended, so the shown flag is kept apart per
        // that value. The one-argument constructor keeps the key as given and leaves layoutResId
        // at 0.
        this.preferenceKey = preferenceKey + LoginUtil.getLN();
    }

    private void hideHelpAndContinue() {
        if (getNext() != null) {
            ((HelpHandler) getNext()).setDialog(dialog);
        }
        super.showHelp();
    }

    private SharedPreferences getPreferences() {
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(
                this.getClass().getName()), Context.MODE_PRIVATE);
    }

    @Override
    public void showHelp() {
        // Steps already marked shown, or without a layout (as from the one-argument constructor),
        // are skipped and the chain moves on.
        if (getPreferences().getBoolean(preferenceKey, false) || layoutResId == 0) {
            hideHelpAndContinue();
            return;
        }
        if (dialog == null) {
            // Created only when no dialog was handed in. setCancelable(false) blocks back and
            // outside taps, leaving the close button to advance.
            dialog = new AlertDialog.Builder(activity,R.style.dialog_full_transparent_theme)
                    .setCancelable(false)
                    .show();
        }
        dialog.setContentView(layoutResId);
        try {
            dialog.findViewById(R.id.close).setOnClickListener(this);
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }
    }

    @Override
    void dismissHelp() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Clears the shown flag, so the help shows on the next request; returns this for chaining.
     */
    public HelpHandler unRead() {
        getPreferences().edit().putBoolean(preferenceKey, false).apply();
        return this;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        getPreferences().edit().putBoolean(preferenceKey, true).apply();
        hideHelpAndContinue();
    }
}
