/*
 * One link in a chain of one-time help overlays. Each step stores a read flag in preferences named
 * after the class, keyed by its type plus the login name. An unread step with a layout shows that
 * layout in a non-cancelable dialog, and a tap on the close view marks it read and moves on. Steps
 * already read pass straight through. One dialog is handed down the chain through setDialog, so
 * later steps swap its content instead of opening new windows, and the last link cancels it.
 */
package com.bramero.migushanpao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.Constant;

    /*
    * 将新帮助窗口作为按帮助链的一部分加入到帮助链中
*   当handleRequest被调用时，完成当前帮助，和下一个帮助。
*  如getNextHandler返回对象，则调用并开始执行下一个，否则完成窗口内的帮助，进入下一个窗口
* 同一个聪明功能分不同版本，不同父窗口，不同的handler,为了取下一个帮助，所以传入下一个帮助，
* 如果是null，表示没有下一个窗口
* */
public class HelpHandler extends AbstractHelpHandler implements View.OnClickListener {

    private String type;
    private int layout;
    private Activity activity;
    private Dialog dialog;

    /**
     * Here layout stays 0, so handleRequest always skips this step.
     */
    public HelpHandler(String type) {
        this.type = type;
    }

    /**
     *
     * @param type 对象类型
     * @param layout 此页面帮助窗口的ID
     * @param activity 此页面的activity
     */
    public HelpHandler(String type, int layout, Activity activity) {
        this.activity = activity;
        this.layout = layout;
        this.type = type + Constant.loginName;//不同用户做不同用户的查阅记录
    }

    @Override
    public void handleRequest() {
        /**
         * 如果没打开过本帮助就显示帮助，然后等待用户阅读，并修改阅读状态
         */
        if (!getPreferences().getBoolean(type, false) && layout != 0) {
            //确保窗口只被创建一次
            if (dialog == null) {
                dialog = new AlertDialog.Builder(activity, R.style.dialog_full_transparent_theme).setCancelable(false).show();
            }
            /**
             * 此dialog为抽象层，与业务完全解耦
             */
            dialog.setContentView(layout);
            // The dialog cannot be cancelled, so the close view is the only way forward.
            try {
                dialog.findViewById(R.id.close).setOnClickListener(this);
            } catch (Exception e) {
            }
        } else {
            doNext();
        }
    }

    /**
     * Clears the read flag so the step shows again, and returns this for chaining.
     */
    public HelpHandler unRead() {
        getPreferences().edit().putBoolean(type, false).apply();
        return this;
    }

    public boolean isRead() {
        return getPreferences().getBoolean(type, false);
    }

    private void doNext() {
        if (getNextHandler() != null) {
            ((HelpHandler) getNextHandler()).setDialog(dialog);
        }
        // The inherited handleRequest starts the next link or, at the end of the chain, calls
        // finish.
        super.handleRequest();
    }

    @Override
    void finish() {
        //如果已经结束，关闭帮助窗口
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        getPreferences().edit().putBoolean(type, true).apply();
        doNext();
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private SharedPreferences getPreferences() {
        return Constant.application.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }
}
