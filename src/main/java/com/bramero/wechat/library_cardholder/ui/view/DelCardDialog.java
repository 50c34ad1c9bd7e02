/*
 * Builds and shows a full-width confirmation dialog anchored to the bottom of the screen, with a
 * prompt, an item title, a clear action and a cancel action. One shared instance is reused:
 * getInstance swaps in the caller's activity, buildDlg must run before show or dismiss since both
 * use the dialog it creates, and the clear tap is reported through ClearButtonClickListener while
 * cancel closes the dialog directly.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.wechat.library_cardholder.R;

public class DelCardDialog {

    /**
     * Created eagerly and shared, so the activity, dialog and listener carry over from one caller
     * to the next.
     */
    private static DelCardDialog instance = new DelCardDialog();

    private Dialog dlg;
    private Activity activity;
    private DelCardDialog() {

    }

    private ClearButtonClickListener clearButtonClickListener;

    public static DelCardDialog getInstance(Activity activity) {
        // Each call replaces the stored activity, so later builds and shows use the most recent
        // one.
        instance.activity = activity;
        return instance;
    }

    public void buildDlg(String _prompt,String itemTitle) {

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_del_card,null);
        TextView promptTxt = view.findViewById(R.id.tv_prompt);
        TextView titleTxt = view.findViewById(R.id.tv_item_title);
        RelativeLayout clearRecLayout = view.findViewById(R.id.rl_clear_rec);
        RelativeLayout cancelLayout = view.findViewById(R.id.rl_cancel);

        promptTxt.setText(_prompt);
        titleTxt.setText(itemTitle);

        clearRecLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no listener set, tapping clear does nothing and the dialog stays open.
                if (clearButtonClickListener != null) {
                    clearButtonClickListener.onClearClick();
                }
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 取消
                 */
                dlg.dismiss();
            }
        });

        // Every build makes a new Dialog and replaces dlg, so dismiss and show act on the most
        // recently built one only.
        dlg = new Dialog(activity,R.style.DelCacheDialogStyle);
        dlg.setContentView(view);
    }

    public void dismiss() {
        dlg.dismiss();
    }

    public void setClearButtonClickListener(
            ClearButtonClickListener clearButtonClickListener) {
        this.clearButtonClickListener = clearButtonClickListener;
    }

    public void show() {

        //为获取屏幕宽、高

        dlg.show();
        // The window attributes are adjusted after show(), stretching the dialog to the display
        // width and pinning it to the bottom edge.
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕
        p.gravity = Gravity.BOTTOM;

        dlg.getWindow().setAttributes(p);

    }

    /**
     * Called when the clear area is tapped; closing the dialog is left to the implementer.
     */
    public interface ClearButtonClickListener {

        public void onClearClick();
    }

}
