/*
 * A progress dialog that shows itself as soon as it is constructed. It spins the iv_progress view
 * with the rotate_progress_loop animation and can show a message in tv_message. Back press and
 * outside touches cannot cancel it, so it stays up until code dismisses it. Any dismissal sets
 * isCancel to true, which callers can check to learn that the dialog is gone.
 */
package com.bramero.voipapp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bramero.voipapp.R;

public class EProgressDialog extends Dialog {
    private TextView tvMessage;
    private View vProgress;
    /**
     * Becomes true on any dismissal, not only a cancel, and is never reset to false.
     */
    private boolean isCancel;

    public EProgressDialog(Context context) {
        super(context, R.style.dialog_nobackground);
        setContentView(R.layout.view_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Constructing the dialog is enough to display it; callers do not call show() themselves.
        this.show();
        this.tvMessage = (TextView) this.findViewById(R.id.tv_message);
        Animation a = AnimationUtils.loadAnimation(context,
                R.anim.rotate_progress_loop);
        this.vProgress = this.findViewById(R.id.iv_progress);
        vProgress.startAnimation(a);
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isCancel = true;
            }
        });
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * tvMessage is bound in the constructor, so this can be called any time after construction. It
     * also makes the view visible.
     */
    public void setMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }
}
