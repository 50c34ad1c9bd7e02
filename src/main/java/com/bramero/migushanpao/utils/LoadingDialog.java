/*
 * Loading dialog that shows the activity_wait_dialog layout, with description text and an animated
 * image started in initView. Each longer constructor first runs the two-argument one, then sets
 * the content view again and calls initView again, so the saved text reaches the TextView. The
 * constructors taking oneLine hide the animation and stop it, leaving text only. The last one also
 * sets whether the dialog can be cancelled.
 */
package com.bramero.migushanpao.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.migushanpao.R;

/**
 * 自定义加载对话框
 */
public class LoadingDialog extends Dialog implements DialogInterface {
    AnimationDrawable ad;
    TextView txt_desc;
    String txt_descStr = "";
    private ImageView wLoading;
    Context context;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.activity_wait_dialog);
        initView();


    }

    public LoadingDialog(Context context, int theme, String txt_descStr) {
        // The chained constructor runs initView before txt_descStr is set, so the second initView
        // below is what shows the text.
        this(context, theme);
        this.txt_descStr = txt_descStr;
        this.context = context;
        setContentView(R.layout.activity_wait_dialog);
        setCanceledOnTouchOutside(false);
        initView();

    }

    public LoadingDialog(Context context, int theme, String txt_descStr,
                         String oneLine) {
        this(context, theme);
        this.txt_descStr = txt_descStr;
        this.context = context;
        setContentView(R.layout.activity_wait_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        wLoading.setVisibility(View.GONE);
        if (ad != null) {
            ad.stop();
        }
    }

    public LoadingDialog(Context context, int theme, String txt_descStr,
                         String oneLine, boolean setCancelable) {
        this(context, theme);
        this.txt_descStr = txt_descStr;
        this.context = context;
        setContentView(R.layout.activity_wait_dialog);
        initView();
        wLoading.setVisibility(View.GONE);
        setCancelable(setCancelable);
        if (ad != null) {
            ad.stop();
        }
    }

    private void initView() {
        txt_desc = (TextView) findViewById(R.id.txt_desc);
        txt_desc.setText(txt_descStr);
        wLoading = (ImageView) findViewById(R.id.welcomeLoading);
        // The image's background must be an AnimationDrawable, or this cast fails.
        ad = (AnimationDrawable) wLoading.getBackground();
        ad.start();
    }

    /**
     * Changes the text after creation; txt_desc is assigned in initView.
     */
    public void setText(String string) {
        this.txt_desc.setText(string);
    }


}
