/*
 * Bottom pop-up that offers WeChat, message, email and cancel rows for a person detail screen.
 * Each row sends its click to onClick, which dismisses the window first and then, for the three
 * action rows, calls the matching MyPopWindowListener method. The window spans the full width,
 * wraps its content height and is focusable. A touch handler on the root also closes it when a
 * touch is released above the pop_all area.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.presenter.MyPopWindowListener;

public class PersonButtomPopuwindow extends PopupWindow implements View.OnClickListener {

    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout wechatLayout;
    private LinearLayout msgLayout;
    private LinearLayout emailLayout;
    private LinearLayout cancelLayout;
    /**
     * Receives the chosen action after the window has closed; it must not be null, because onClick
     * calls it without a check.
     */
    private final MyPopWindowListener listener;

    public PersonButtomPopuwindow(Context context, MyPopWindowListener listener) {
        this.listener = listener;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the root's own layout params are not applied, which is
        // why width and height are set on the window below.
        rootView = inflater.inflate(R.layout.popwindow_persondetail_buttom, null);
        wechatLayout = rootView.findViewById(R.id.perosonD_btmpop_wechat_LL);
        msgLayout = rootView.findViewById(R.id.perosonD_btmpop_msg_LL);
        emailLayout = rootView.findViewById(R.id.perosonD_btmpop_email_LL);
        cancelLayout = rootView.findViewById(R.id.personD_btmpop_cancel_LL);
        wechatLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        this.setContentView(rootView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Being focusable lets the window take key events, so the back key can close it.
        this.setFocusable(true);

        rootView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 点击声明有效区域--popwindow区域，点外面区域销毁
                int top = rootView.findViewById(R.id.pop_all).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP&&y<top) {
                    dismiss();
                }
                // Returning true consumes every touch that reaches the root, so those touches stop
                // here.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch closes the window before notifying the listener, so it is already gone when
        // the listener runs; cancel only closes it, and any unknown id does nothing.
        switch (v.getId()) {
            case R.id.personD_btmpop_cancel_LL:

                dismiss();

                break;

            case R.id.perosonD_btmpop_email_LL:
                dismiss();
                listener.onEmailClick();

                break;
            case R.id.perosonD_btmpop_msg_LL:

                dismiss();

                listener.onMessageClick();
                break;
            case R.id.perosonD_btmpop_wechat_LL:

                dismiss();

                listener.onWechatClick();
                break;

            default:
                break;
        }

    }
}
