package com.bramero.vwechat.ui.address.adpater;

/**
 * cancelDownload dismisses the dialog and calls the listener, so run this on the UI thread.
 */
class AdressDownloadDialog$DownLoadTask$2 implements Runnable
	  {
	  AdressDownloadDialog.DownLoadTask task;
	  
	    @Override
	    public void run()
	    {
	    	task.cancelDownload();
	    }
	  }
