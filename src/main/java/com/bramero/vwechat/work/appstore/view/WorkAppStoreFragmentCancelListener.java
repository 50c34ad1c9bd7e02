/*
 * Calls init on the linked fragment's presenter when a dialog is cancelled; the fragment field
 * must be set before that.
 */
package com.bramero.vwechat.work.appstore.view;

import android.content.DialogInterface;

class WorkAppStoreFragmentCancelListener implements DialogInterface.OnCancelListener {
    WorkAppStoreFragment fragment;

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.presenter.init();
    }
}
