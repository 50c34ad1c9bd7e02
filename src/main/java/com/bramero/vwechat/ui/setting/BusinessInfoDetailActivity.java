/*
 * Displays one business info entry handed over as a Serializable extra: its title, content, time
 * and an optional image loaded with Glide. onCreate sets the layout, reads the extra, looks up the
 * views, wires the top-bar button and binds the data, in that order, because binding needs both
 * the fields and the views. Each resume and each back-key press send the V2 broadcast with type
 * 13.
 */
package com.bramero.vwechat.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.BusinessInfo;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

/** 展示业务动态详情界面 */
public class BusinessInfoDetailActivity extends BaseActivity implements
        View.OnClickListener{


    /** 屏幕宽度 默认480*/
    int screenWidth = 480;

    /** 控件 */
    public TextView titleView, contentView, timeView;
    public ImageView imageView;
    public LinearLayout leftButton;
    public TextView titleText;
    LinearLayout rightButton;

    /**
     * Copied from the intent's BusinessInfo; all four stay null when the extra is absent.
     */
    public String content, imageUrl, time, title;
    Bitmap bitmap = null;

    /** 解析向活动（界面）传递的值 */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            BusinessInfo businessInfo = (BusinessInfo) intent
                    .getSerializableExtra("businessInfo");
            if (businessInfo != null) {
                content = businessInfo.getContent();
                // The image address comes from the entry's reserve2 field.
                imageUrl = businessInfo.getReserve2();
                time = businessInfo.getTime();
                title = businessInfo.getTitle();

            }
        }
    }

    /** listener */
    private void setListeners() {
        leftButton.setOnClickListener(this);

    }

    /** 初始化View */
    private void initViews() {
        leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
        rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        // The right top-bar button is hidden but still takes up its space.
        rightButton.setVisibility(View.INVISIBLE);

        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleText.setText(getString(R.string.business_info_details));

        titleView = (TextView) findViewById(R.id.titleTextView);
        contentView = (TextView) findViewById(R.id.contentTextView);
        timeView = (TextView) findViewById(R.id.timeTextView);
        imageView = (ImageView) findViewById(R.id.imageImageView);

    }

    /** 绑定数据到 控件View */
    private void bindData() {
        titleView.setText(title);
        contentView.setText(content);
        timeView.setText(time);

        // When an image address is present, a placeholder drawable shows first and Glide replaces
        // it with the picture from the address built by URLConnect.createNewFileUrl; otherwise the
        // image view is removed from the layout.
        if (!"".equals(StringUtils.defaultIfEmpty(imageUrl))) {
            imageView.setImageResource(R.drawable.picture_of_a_landscape);
            String picUrl = URLConnect.createNewFileUrl(imageUrl);

            // Using the application context ties the load to the app rather than to this
            // activity's lifecycle.
            Glide.with(getApplicationContext())
                    .load(picUrl).into(imageView);

        } else {
            imageView.setVisibility(View.GONE);
        }

    }

    /** 发送刷新广播 */
    void sendRefreshBroadcast() {
        Intent buttomIntent = new Intent("com.bramero.vwechat.V2");
        buttomIntent.putExtra("type", 13);
        sendBroadcast(buttomIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businessinfo_image_detail);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        readIntentExtras();
        initViews();
        setListeners();
        bindData();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The top-bar button only closes the screen; unlike the back key, it sends no
            // broadcast itself.
            case R.id.a_topbar_left_btn: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                sendRefreshBroadcast();
                finish();
                break;
            }
            default:
                break;
        }
        // Returns false after finish(), leaving the key event unconsumed.
        return false;
    }

    @Override
    protected void onResume() {
        // Sent on every resume, including the first display.
        sendRefreshBroadcast();
        super.onResume();
    }

}
