/*
 * Shows an update prompt with a title, text and two buttons, and reports the user's choice to a
 * PriorityListener as 1 to go ahead or 0 to decline. The full constructor stores the strings, sets
 * the layout and fills the text views, while the shorter constructors only set the layout and wire
 * the buttons. Pressing OK reads the application's network type, and for types 2 or 3 it asks for
 * confirmation in a second dialog before reporting 1.
 */
package com.bramero.vwechat.util.updateDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.migushanpao.network.utils.NetworkUtil;

public class MyUpdateDialog  extends Dialog implements DialogInterface {
	LinearLayout linearOk,linearCancel;
	private PriorityListener listener;
    String title;
    String content;
    String leftBtnStr;
    String rightBtnStr;
    private Context mContext;
	
    public MyUpdateDialog(Context context) {
    	this(context, R.style.dialogNeed);
		mContext = context;
	}
	
	public MyUpdateDialog(Context context, int theme) {
		super(context,theme);
		mContext = context;
		// The layout must be set before initView, since findViewById only finds views once the
		// content view exists.
		setContentView(R.layout.a_version_selector);
		initView();
		initListener();
	}

	/**
	 * Only this constructor shows texts, by running initData after the layout is set again.
	 */
	public MyUpdateDialog(Context context, int theme,
			PriorityListener listener, String title, String content,
			String leftBtnStr, String rightBtnStr) {
		this(context, theme);
		mContext = context;
		this.listener = listener;
		this.title=title;
		this.content=content;
		this.leftBtnStr=leftBtnStr;
		this.rightBtnStr=rightBtnStr;
		setContentView(R.layout.a_version_selector);
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		linearOk = (LinearLayout)findViewById(R.id.ll_button_ok);
		linearCancel = (LinearLayout)findViewById(R.id.ll_button_cancel);
	}
	
    /**
     * Writes the stored strings into the four text views, so any string that was never set stays
     * null.
     */
    public void initData(){
    	((TextView) findViewById(R.id.soft_update_title)).setText(title);
    	((TextView) findViewById(R.id.soft_update_info)).setText(content);
    	((TextView) findViewById(R.id.soft_update_updatebtn)).setText(leftBtnStr);
    	((TextView) findViewById(R.id.soft_update_later)).setText(rightBtnStr);
    }
    
	private void initListener() {
		linearOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Type 1 reports 1 at once and types 2 or 3 need confirmation first. Any other
				// value closes the dialog without calling the listener.
				int netWorkType = VWeChatApplication.getInstance().getNetworkType();
				if (netWorkType == 1) {
					
					listener.refreshPriorityUI(1);
					
				}else if(netWorkType == 2 || netWorkType == 3){
					
					String typeString="";
					// The generation picks the label that the confirmation message shows.
					int generation = NetworkUtil.getNetGeneration(mContext);
					switch (generation) {
					case NetworkUtil.NETTYPE_2G:
						typeString = "2G网络";
						break;
					case NetworkUtil.NETTYPE_3G:
						typeString = "3G网络";
						break;
					case NetworkUtil.NETTYPE_4G:
						typeString = "4G网络";
						break;
					case NetworkUtil.NETTYPE_UNKOWN:
						typeString = "unknown";
						break;
					case NetworkUtil.NETTYPE_NO:
						typeString = "none";
						break;
					default:
						break;
					}
					
					// show() does not block, so this dialog is dismissed just after the
					// confirmation appears. Only the confirmation's positive button reports 1, and
					// its negative button reports nothing.
					AlertDialog.Builder builder = new MyAlertDialog.Builder(mContext);
					builder.setTitle("温馨提示");
					builder.setMessage("您当前网络为" + typeString + "，您确定要下载吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listener.refreshPriorityUI(1);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
						}
					}).show();
				}
				
				dismiss();
				
			}
		});

		// Declining reports 0 before the dialog closes.
		linearCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.refreshPriorityUI(0);
				dismiss();
			}
		});
	}

	/**
	 * The callback receives 1 to proceed and 0 to decline.
	 */
	public interface PriorityListener {
		void refreshPriorityUI(int checkData);
	}

}
