/*
 * A modal loading dialog that shows itself as soon as it is constructed and spins a looping
 * rotation on its progress image. Neither the back key nor an outside touch can cancel it. A
 * dismiss listener records closing so callers can poll isCancel, and setMessage reveals the text
 * line.
 */
package com.bramero.vwechat.mail.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class EProgressDialog extends Dialog {
	private View progressView;
	private TextView messageView;
	private boolean dismissed;
	public EProgressDialog(Context context) {
		super(context, R.style.dialog_nobackground);
		setContentView(R.layout.view_progress);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		show();
		messageView=(TextView) findViewById(R.id.tv_message);
		Animation anim=AnimationUtils.loadAnimation(context, R.anim.rotate_progress_loop);
		progressView=findViewById(R.id.iv_progress);
		progressView.startAnimation(anim);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Set on any dismissal, including dismiss() called from code, so isCancel does not
				// tell who closed the dialog.
				dismissed=true;
			}
		});
	}
	public boolean isCancel() {
		return dismissed;
	}
	public void setMessage(String message){
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}
}
