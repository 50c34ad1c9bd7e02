/*
 * Records a new gesture pattern in two rounds: a first drawing, a press on the second button to
 * advance, a second drawing, then a confirm press that saves only when both rounds match. Progress
 * lives in the Integer tags of the two buttons, in count, and in temp_psd and passWordTemp, which
 * hold the latest and the first-round pattern. With the isFirst extra, the skip control and the
 * back key open a confirmation dialog through skipHandler. Skipping and a first-setup save both go
 * to the home tabs via enterHome, after writing flags to ACache under keys built from the account
 * name.
 */
package com.bramero.vwechat.ui.im.mypwd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.theother.GesturesSetActivity;

public class SetPwdActivity extends BaseActivity {
    /**
     * 手势密码的自定义View
     */
    private LocusPassCustom locusView;
    /**
     * 提示Label
     */
    private TextView tv_des = null;
    /**
     * Set to INVISIBLE in findViews, so it keeps its space in the layout.
     */
    private LinearLayout ll_cancel = null;
    /**
     * 跳过按钮
     */
    private LinearLayout ll_submit = null;
    /**
     * 功能一按扭
     */
    private Button btn_function1 = null;
    /**
     * 功能二按扭
     */
    private Button btn_function2 = null;
    /**
     * 临时用户密码
     */
    private String temp_psd = null;
    /**
     * 是否为首次设置
     */
    boolean isFirstSetup = false;
    /**
     * 缓存
     */
    ACache cache;
    /**
     * 弹出跳过设置的确认对话框
     */
    private final Handler skipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled. Confirming writes "false" under the account's "_Gestures"
            // key, then calls enterHome. The cancel button has no listener, so it just closes the
            // dialog.
            if (msg.what == 0) {
                AlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(SetPwdActivity.this);
                dialogBuilder.setMessage(getString(R.string.skip_step_confirm)).setCancelable(false)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cache.put(LoginUtil.getLN() + "_Gestures", "false");
                                enterHome();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null);
                dialogBuilder.create().show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 0 until the first drawing completes, then 1; it returns to 0 only when reset is pressed
     * while the next-step tag is 1.
     */
    int count = 0;
    /**
     * Holds the first-round pattern, copied from temp_psd when the user advances.
     */
    String passWordTemp = "";

    /**
     * 初始化监听
     */
    void initListeners() {
        ll_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                skipHandler.sendEmptyMessage(0);
            }
        });
        btn_function1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 重置操作
                 * 检查btn_function1的状态
                 * 1表示开始[重置]
                 * 0表示结束
                 */
                int status = Integer.parseInt(btn_function1.getTag() + "");
                // Tags are read back via string concatenation and parseInt. Tag 0 closes the
                // screen and any other value resets. findViews sets 1, and onComplete sets 1 again
                // after a non-empty drawing.
                if (status == 0) {
                    finish();
                } else {
                    int nextStep = Integer.parseInt(btn_function2.getTag() + "");
                    // Progress is undone only in the first round (tag 1). In the second round (tag
                    // 2), passWordTemp and count survive, so a redraw is still compared with the
                    // first pattern.
                    if (nextStep == 1) {
                        btn_function2
                                .setText(getString(R.string.next_step));
                        btn_function2.setTag(0);
                        passWordTemp = "";
                        count = 0;
                    }
                    /**
                     * 重置操作
                     */
                    temp_psd = "";
                    locusView.clearPassword();// 清空手势数据。
                    if (isFirstSetup) {
                        ll_submit.setVisibility(View.VISIBLE);
                    }
                    // These checks compare the label with fixed literal texts; when it equals
                    // neither, the skip control and the drawn path are hidden.
                    if (tv_des.getText().equals("样式已录制")) {
                        tv_des.setText(getResources().getString(R.string.des_default));
                        if (isFirstSetup) {
                            ll_submit.setVisibility(View.VISIBLE);
                        }
                        locusView.setPathVisible(true);
                    } else {
                        ll_submit.setVisibility(View.GONE);
                        locusView.setPathVisible(false);
                    }
                    if (tv_des.getText().equals("图案绘制成功!")) {
                        tv_des.setText(getString(R.string.draw_pattern_again));
                    }
                }
            }
        });
        btn_function2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the stage: 0 means nothing drawn yet, 1 means advance to the second
                // round, and 2 means confirm.
                int nextStep = Integer.parseInt(btn_function2.getTag() + "");
                if (nextStep == 0) {
                    /**
                     * 尚未绘制图案
                     */
                    showToast(getString(R.string.please_draw_pattern));
                } else if (nextStep == 1) {
                    ll_submit.setVisibility(View.GONE);
                    /**
                     * 第二次绘制
                     */
                    passWordTemp = temp_psd;
                    temp_psd = "";
                    locusView.clearPassword();// 清空手势数据。
                    tv_des.setText(getString(R.string.draw_pattern_again));
                    btn_function2.setText(getString(R.string.confirm));
                    btn_function2.setTag(2);
                } else {
                    /**
                     * 确认操作
                     */
                    ll_submit.setVisibility(View.GONE);
                    // Example: if the first round gives "0123" and the second "0124", they differ,
                    // the button is disabled, and drawing "0123" again re-enables it in
                    // onComplete.
                    if (passWordTemp.equals(temp_psd)) {
                        showToast(getString(R.string.pattern_created));
                        // 保存手势密码
                        locusView.savePassword(LoginUtil.getLN(ctx), temp_psd);
                        locusView.clearPassword();// 清空手势数据。
                        if (isFirstSetup) {
                            cache.put(LoginUtil.getLN() + "_Gestures", "true");
                            enterHome();
                        } else if (getIntent().getBooleanExtra("isOpen", false)) {
                            Intent intent = new Intent(GesturesSetActivity.class.getName());
                            intent.putExtra("type", 2);
                            sendBroadcast(intent);
                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        tv_des.setText(Html.fromHtml("<font color='red'>" + getString(R.string.please_retry) + "</font>"));
                        locusView.showError(500);
                        btn_function2.setBackgroundResource(R.drawable.btn_general_pre);
                        // Stays disabled until a later drawing equals passWordTemp.
                        btn_function2.setEnabled(false);
                    }
                }
            }
        });
        locusView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {
            @Override
            public void onComplete(String pwd) {
                // Each completed drawing overwrites temp_psd. Only the first one, while count is
                // 0, unlocks the next step. Later ones re-enable the confirm button only when they
                // equal passWordTemp.
                temp_psd = pwd;
                if (temp_psd != null && !"".equals(temp_psd)) {
                    btn_function1.setText(getString(R.string.reset));
                    btn_function1.setTag(1);
                }
                if (count == 0) {
                    btn_function2.setText(getString(R.string.next_step));
                    btn_function2.setTag(1);
                    tv_des.setText(getString(R.string.pattern_recorded));
                    locusView.setPathVisible(false);
                    count++;
                } else {
                    if (passWordTemp.equals(pwd)) {
                        tv_des.setText(getString(R.string.pattern_draw_success));
                        btn_function2.setBackgroundResource(R.drawable.btn_general_xml);
                        btn_function2.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * 关联视图控件
     */
    void findViews() {
        locusView = this.findViewById(R.id.mLocusPassWordView);
        locusView.setPathVisible(true);
        tv_des = findViewById(R.id.tv_des);
        ll_cancel = findViewById(R.id.ll_cancel);
        ll_cancel.setVisibility(View.INVISIBLE);
        ll_submit = findViewById(R.id.ll_submit);
        // Relies on onCreate having read isFirstSetup from the intent before calling findViews.
        if (isFirstSetup) {
            ll_submit.setVisibility(View.VISIBLE);
        } else {
            ll_submit.setVisibility(View.INVISIBLE);
        }
        btn_function1 = findViewById(R.id.btn_function1);
        // Initial stages: reset enabled (1) and nothing drawn (0).
        btn_function1.setTag(1);
        btn_function2 = findViewById(R.id.btn_function2);
        btn_function2.setTag(0);
        btn_function1.setVisibility(View.VISIBLE);
        btn_function2.setVisibility(View.VISIBLE);
    }

    void enterHome() {
        // Runs on a new thread. It writes "true" under the account's "_ISUSEGESTURES" key, then
        // opens the home tabs. Intent.putExtras copies every extra of this screen's intent, and
        // isLogin is then set to false after the copy.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cache.put(LoginUtil.getLN(ctx) + "_ISUSEGESTURES", "true");
                Intent intent = new Intent();
                intent.putExtras(getIntent());
                intent.setClass(SetPwdActivity.this, HomeTabHostAcitivity.class);
				intent.putExtra("isLogin", false);
                startActivity(intent);
                finish();
            }
        }).start();
    }

    /**
     * 程序入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword_first);
        cache = ACache.get(this);
        // Must be read before findViews, which sets the skip control's visibility from it.
        isFirstSetup = getIntent().getBooleanExtra("isFirst", false);
        findViews();
        initListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens the skip dialog during first setup and otherwise just
        // finishes; it is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isFirstSetup) {
                skipHandler.sendEmptyMessage(0);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
