package com.bramero.vwechat.ui.address.adpater;

import android.view.View;

 class DownloadDialog$1 implements View.OnClickListener
  {
	 DownloadDialog owner;
	 
    @Override
    public void onClick(View paramView)
    {
      // Raises the worker flag and then closes the dialog. The worker stops at its next chunk.
      owner.task.onCancelled();
      owner.cancel();
      owner.dismiss();
    }
  }
