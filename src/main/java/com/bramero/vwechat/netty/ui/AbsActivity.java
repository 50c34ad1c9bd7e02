/*
 * Base activity that gives subclasses shared UI helpers: a warning alert, a reused toast, a
 * loading dialog, prompts for an unavailable network and for unmounted external storage, and a
 * camera intent that writes to a given file. The prompts set networkDialogShowing or
 * sdCardDialogShowing when they are built, and their buttons or any key event clear the flag
 * again, so subclasses can read these flags. onCreate stores the activity in the activity field;
 * the other lifecycle overrides only call super.
 */
package com.bramero.vwechat.netty.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

import java.io.File;

/**自定义activity父类
 */
public abstract class AbsActivity extends FragmentActivity {

	/**
	 * Null until onCreate runs, so a subclass that reads it earlier gets null.
	 */
	protected Context activity = null;
	
	protected boolean networkDialogShowing = false;
	protected boolean sdCardDialogShowing = false;
	
	private Toast toast = null;

	/**
	 * Builds a titled alert whose close button only dismisses it; nothing is shown while the
	 * activity is finishing.
	 */
	protected void buiderShow(String message){
		  AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		  builder.setTitle(getString(R.string.warm_tips));
		  builder.setMessage(message);
		  builder.setPositiveButton(getString(R.string.close),null);
		  //判断是否处于销毁
		  if (!isFinishing())
			  builder.show();
	}

    /**
     * 显示toast
     * @param message
     */
    public void showToast(String message){
    	// One Toast is created lazily and then reused, so rapid calls replace the visible text
    	// instead of queueing several toasts.
    	if(toast == null){
    		toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    	}else{
    		toast.setText(message);
    	}
    	toast.show();
    }
    
    private LoadingDialog loadingDialog;

    /**
     * 显示loading对话框
     * @param message 显示的消息
     */
	public void showLoadingDialog(String message) {
        // Each call creates a new dialog and overwrites the field, so dismissLoadingDialog only
        // reaches the most recently created one.
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, message);
        loadingDialog.show();


	}
    
    /**
     * 隐藏loading对话框
     */
	public void dismissLoadingDialog() {
		// Does nothing when no dialog was ever created or it is no longer showing.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * 提示网络不可用
	 */
	public void showNetworkDialog(){
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        // The flag is raised before the dialog is shown and is cleared by either button or by the
        // key listener.
        networkDialogShowing = true;
        builder.setTitle(getString(R.string.common_prompt))
        		.setMessage(getString(R.string.network_unavailable_message))
        		.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        						dialog.cancel();
        						networkDialogShowing = false;
        						// startActivity throws ActivityNotFoundException when nothing
        						// handles the settings action; the exception is logged to file
        						// instead of ending the activity.
        						try{
        							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    		    					startActivity(intent);	
        						}catch (Exception e) {
        							LogFileUtil.getInstance().logException(e);
        						}

        					}
        				})
        		.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.cancel();
        					networkDialogShowing = false;
        				}
        		});
        // Any key event, including back, clears the flag; returning false keeps the default
        // handling, so back still cancels the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				networkDialogShowing = false;
				return false;
			}
		});
        //判断是否处于销毁
        if (!isFinishing())
            builder.show();
	}
	
	/**
	 * SD卡是否可用
	 * 
	 */
	public void showSdCardDialog(){
		// Prompts only when external storage is not in the MEDIA_MOUNTED state; otherwise the
		// method does nothing.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            sdCardDialogShowing = true;
            builder.setTitle(getString(R.string.common_prompt))
            		.setMessage(getString(R.string.check_sd_card_message))
            		.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            					@Override
            					public void onClick(DialogInterface dialog, int which) {
            						dialog.cancel();
            						sdCardDialogShowing = false;
            						Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
                            		startActivity(intent);
            					}
            				})
            		.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
            					dialog.cancel();
            					sdCardDialogShowing = false;
            					AbsActivity.this.finish();	
            				}
            		});
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
    			
    			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode,
    					KeyEvent event) {
    				sdCardDialogShowing = false;
    				return false;
    			}
    		});
            builder.show();
		}
	}

	/**
	 * 获取跳转到照相的意图
	 */
	public Intent createImageCaptureIntent(File imageFile) {
		// The camera app writes the full image to the Uri given in EXTRA_OUTPUT instead of
		// returning only a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		Uri imageUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//兼容android7.0 使用共享文件的形式
			imageUri = FileProvider.getUriForFile(this, VWeChatApplication.getApp().getPackageName() + ".fileProvider", imageFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			imageUri = Uri.fromFile(imageFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		return intent;

	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = this;


	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
}
