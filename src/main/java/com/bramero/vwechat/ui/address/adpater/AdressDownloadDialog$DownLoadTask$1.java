package com.bramero.vwechat.ui.address.adpater;

 /**
  * Runs download on the executing thread. download reads the dialog's downloadUrl field.
  */
 class AdressDownloadDialog$DownLoadTask$1 implements Runnable
  {
	  AdressDownloadDialog.DownLoadTask task;
	  String[] urls;
	  
    @Override
    public void run()
    {
    	task.download(urls);
    }
  }
