/*
 * Shows a message beside a looping frame animation from the wait layout. The two-argument
 * constructor builds the views while message is still empty. The richer constructors then assign
 * message and context, set the layout again and rerun initViews so the text appears. The
 * five-argument form also hides and stops the animation and applies the cancelable flag.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class LoadingDialog extends Dialog implements DialogInterface {
    TextView messageView;
    AnimationDrawable animation;
    Context context;
    String message = "";
    private ImageView loadingImage;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.activity_wait_dialog);
        initViews();
    }

    /**
     * Requires the layout to be set already, and the image background must be an AnimationDrawable
     * or the cast fails.
     */
    private void initViews() {
        messageView = (TextView) findViewById(R.id.txt_desc);
        messageView.setText(message);
        loadingImage = (ImageView) findViewById(R.id.welcomeLoading);
        animation = (AnimationDrawable) loadingImage.getBackground();
        animation.start();
    }

    /**
     * Changes only the view; the message field keeps its constructor value.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    public LoadingDialog(Context context, int theme, String message) {
        this(context, theme);
        this.message = message;
        this.context = context;
        setContentView(R.layout.activity_wait_dialog);
		setCanceledOnTouchOutside(false);
        initViews();
    }

    public LoadingDialog(Context context, int theme, String message, String searchTimeMsg, boolean cancelable) {
        this(context, theme);
        this.message = message;
        this.context = context;
        setContentView(R.layout.activity_wait_dialog);
        initViews();
        loadingImage.setVisibility(View.GONE);
        setCancelable(cancelable);
        if (animation != null) {
            animation.stop();
        }
    }
}
