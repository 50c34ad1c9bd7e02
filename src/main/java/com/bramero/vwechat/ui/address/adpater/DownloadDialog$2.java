package com.bramero.vwechat.ui.address.adpater;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.R;

 class DownloadDialog$2 extends Handler
  {
	 DownloadDialog dialog;
	 
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case 1:
        
		int size = msg.getData().getInt("size");
          dialog.progressBar.setProgress(size);
          dialog.progressText.setText(dialog.context.getString(R.string.downloading_text) + dialog.progressBar.getProgress() / 1024 + "k/" + dialog.progressBar.getMax() / 1024 + "k");
  
		  dialog.percentText.setText(((int)(((float)dialog.progressBar.getProgress() / dialog.progressBar.getMax())*100))+"%");
          if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()){
        	  Toast.makeText(dialog.context, R.string.download_complete, Toast.LENGTH_SHORT).show();
          }
          
          break;
          
        // Code 2 only dismisses; the completion toast comes from code 1.
        case 2: 
        	dialog.dismiss();
		  break;

		case 3:
			Toast.makeText(dialog.context, R.string.download_failed,Toast.LENGTH_SHORT).show();
			// Failure codes stop the worker but leave the dialog shown.
			dialog.task.onCancelled();
			
			break;
		case 4:
			Toast.makeText(dialog.context, R.string.download_failed_check_network, Toast.LENGTH_SHORT).show();
			dialog.task.onCancelled();
			break;
		case 5:
			Toast.makeText(dialog.context, "附件不存在,请更新文件夹", Toast.LENGTH_SHORT).show();
			dialog.task.onCancelled();
			break;
		default:
			break;
      }
      

    }
  }
