/*
 * Builds and shows a bottom-anchored dialog for clearing a cache, and all callers share one
 * instance of it. A caller binds an Activity with withActivity or create, builds the dialog with
 * createDialog or setContent, then calls showDialog. Calling showDialog before any build
 * dereferences a null dialog. The clear row only forwards to the registered listener, so the
 * caller closes the dialog with dismissDialog; the cancel row closes it itself.
 */
package com.bramero.vwechat.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class DelCacheDlg {
    /**
     * Created eagerly and shared. Each withActivity call overwrites activity, so later builds and
     * shows use the Activity bound last.
     */
    private static DelCacheDlg instance=new DelCacheDlg();

    private Activity activity;
    private Dialog dialog;

    private DelCacheDlg() {
    }

    public static DelCacheDlg withActivity(Activity act) {
        instance.activity=act;
        return instance;
    }
    /**
     * Each call inflates a fresh view and replaces the dialog field, so show, dismiss and the
     * cancel row then act on the newest dialog.
     */
    public void createDialog(String prompt,String title) {
        LayoutInflater inflater=activity.getLayoutInflater();
        View view=inflater.inflate(R.layout.dlg_del_cache,null);
        TextView tv_prompt=(TextView)view.findViewById(R.id.tv_prompt);
        TextView tv_item_title=(TextView)view.findViewById(R.id.tv_item_title);

        RelativeLayout rl_del_rec=(RelativeLayout)view.findViewById(R.id.rl_clear_rec);
        RelativeLayout rl_cancel=(RelativeLayout)view.findViewById(R.id.rl_cancel);
        tv_prompt.setText(prompt);
        tv_item_title.setText(title);
        rl_del_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener!=null)clickListener.onClearClicked();
            }
        });
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(activity, R.style.DelCacheDialogStyle);
        dialog.setContentView(view);

    }

    /**
     * The window attributes are changed after show(), stretching the dialog to the display width
     * and pinning it to the bottom edge.
     */
    public void showDialog() {
        dialog.show();
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = defaultDisplay.getWidth();
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);

    }
    public void dismissDialog(){
        dialog.dismiss();
    }

    public interface ClearButtonClickListener{
        public void onClearClicked();
    }

    /**
     * Held on the shared instance, so a listener set once stays in effect across rebuilt dialogs
     * until it is replaced.
     */
    private ClearButtonClickListener clickListener;
    public void setClearButtonClickListener(ClearButtonClickListener clickListener){
        this.clickListener=clickListener;
    }

    public static DelCacheDlg create(Activity act) {
        return withActivity(act);
    }

    public void setContent(String prompt, String title) {
        createDialog(prompt, title);
    }
}
