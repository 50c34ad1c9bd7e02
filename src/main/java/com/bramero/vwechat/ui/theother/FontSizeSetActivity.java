/*
 * Lets the user pick a font scale level on a seek bar, previews it at once and saves each choice
 * through FontSizeCacheUtil. initViews copies the stored level into fontSizeLevel and the seek bar
 * before the touch listener is attached. Each selection then re-applies the scale and saves the
 * level. Leaving through the back row or the back key runs saveAndExit. It compares the stored
 * level with the level shown on entry and, only if they differ, notifies FontSizeObservable
 * observers and returns RESULT_OK.
 */
package com.bramero.vwechat.ui.theother;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.customSeekbar.CustomSeekbar;
import com.bramero.vwechat.view.customSeekbar.ResponseOnTouch;
import com.rennodor.utils.StringUtils;

public class FontSizeSetActivity extends BaseActivity {
    private TextView contentText0;
    private TextView contentText1;
    private TextView contentText2;
    private ImageView avatarView;
    /**
     * Level shown when the screen opened. The initial 1 is always overwritten in initViews, and
     * saveAndExit uses it to detect a change.
     */
    private int fontSizeLevel = 1;

    private void saveAndExit() {
        // Notify observers only when the font size differs from the one shown on entry
        if (FontSizeCacheUtil.getFontSizeType() != this.fontSizeLevel) {
            FontSizeObservable.getInstance().notifyObservers(null);
            // Without a change no result is set, so a caller using startActivityForResult gets the
            // default RESULT_CANCELED.
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void loadAvatar() {
        String avatarUrl = LoginUtil.getUserAvatar();
        // The default head is drawn first so the view has an image even when the URL is empty. A
        // non-empty URL is then loaded into the same view.
        DefaultHeadUtil.getInstance().showHead(LoginUtil.getMemberID(), this.avatarView);
        if (StringUtils.isNotEmpty(avatarUrl)) {
            HeadIconLoader.getInstance().loadHeadIcon(avatarUrl, this.avatarView);
        }
    }

    private void initViews() {
        this.contentText0 = (TextView) findViewById(R.id.tv_content_0);
        this.contentText1 = (TextView) findViewById(R.id.tv_content_1);
        this.contentText2 = (TextView) findViewById(R.id.tv_content_2);
        this.avatarView = (ImageView) findViewById(R.id.iv_avt_0);
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        CustomSeekbar seekbar = (CustomSeekbar) findViewById(R.id.custom_seek_bar);
        int fontSize = FontSizeCacheUtil.getFontSizeType();
        // Keeping the entry level is what lets saveAndExit tell whether the user moved the seek
        // bar.
        this.fontSizeLevel = fontSize;
        seekbar.setProgress(fontSize);
        applyFontSize(fontSize);
        seekbar.setResponseOnTouch(new ResponseOnTouch() {
            @Override
            public void onSelected(int progress) {
                applyFontSize(progress);
                // The level is saved on every selection rather than on exit. By the time
                // saveAndExit runs, the cache already holds the latest choice to compare against
                // fontSizeLevel.
                FontSizeCacheUtil.saveFontSizeType(progress);
            }
        });
    }

    private void applyFontSize(int level) {
        FontSizeCacheUtil.applyFontScale(this, level);
        // The three preview texts are reset to 16 sp after every scale change.
        this.contentText0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.contentText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.contentText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_font_size);
        initViews();
        loadAvatar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Other keys get default handling, while back goes through
        // saveAndExit and is consumed by returning true.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        saveAndExit();
        return true;
    }
}
