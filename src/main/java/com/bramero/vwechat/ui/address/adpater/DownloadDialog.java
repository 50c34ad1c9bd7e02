/*
 * Downloads one file over HTTP into saveDir from an AsyncTask, with a handler-driven progress
 * dialog like AdressDownloadDialog but no completion or cancel listener. doInBackground rebuilds
 * the request URL with its last path segment GBK-encoded. It streams the body in 1024-byte chunks
 * to a local file named from the unencoded segment, posting the running total as message 1 and
 * outcomes as codes 2 to 5. DownloadHandler updates the bar and texts. The click listener and the
 * failure codes call onCancelled directly to set the cancelled flag that the loop checks after
 * each write.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadDialog extends Dialog implements DialogInterface
{

  /**
   * Progress reaches the UI through handler messages, not publishProgress; the params are not read
   * and the String result is always null.
   */
  class DownLoadTask extends AsyncTask<String, Integer, String> 
  {
    DownLoadTask(){}
    
    @Override
    protected String doInBackground(String... params)
    {
      HttpURLConnection con = null;
      InputStream is = null;
      RandomAccessFile realfile = null;
      try{
    	 // Text after the first "@@" is dropped before the URL is built.
    	 String url1=downloadUrl.split("@@")[0];
    	 String front_url = url1.substring(0, url1.lastIndexOf("/"));
    	  // Only the last path segment is encoded, as GBK. For example "a/b c.txt" becomes
    	  // "a/b%20c.txt". A URL with no '/' throws at substring(0, -1), which is reported as code
    	  // 3.
    	  String endURL= URLEncoder.encode(url1.substring(url1.lastIndexOf("/")+1),"GBK").replace("+", "%20");
    	 String new_url=front_url+"/"+endURL;
    	 URL url = new URL(new_url);
    	 con = (HttpURLConnection) url.openConnection();
     	  con.connect();
     	  int fileSize = con.getContentLength();
     	  progressBar.setMax(fileSize);
     	  is = con.getInputStream();
     	  File dir = new File(saveDir);
     	  if (!dir.exists()) {
     	   dir.mkdir();
     	  }
     	  // The saved name uses the unencoded segment, so a request for "b%20c.txt" is stored as
     	  // "b c.txt".
     	  String url_name = downloadUrl.split("@@")[0].substring(downloadUrl.split("@@")[0].lastIndexOf("/")+1);
     	  File adressfile = new File(saveDir, url_name);
     	  // "rw" does not truncate an existing file with the same name, so it is truncated here.
     	  realfile = new RandomAccessFile(adressfile, "rw");
     	  realfile.setLength(0);
     	  int len = 0;
     	  byte[] bytes = new byte[1024];
     	  int length = 0;
     	  
     	  while (true) {
     	   len = is.read(bytes);
     	   // Running total, e.g. 1024 then 2048 after two full chunks; the handler uses it
     	   // directly as the bar's progress.
     	   length += len;
     	   Thread.sleep(1);
     	   Message msg = new Message();
     	   msg.what = 1;
     	   msg.getData().putInt("size", length);
     	   handler.sendMessage(msg);
     	   
     	   if(len <= 0){
     	    handler.sendEmptyMessage(2);
     	    break;
     	   }
     	   
     	   realfile.write(bytes, 0, len);
     	   // Checked only after a chunk is written, so a blocking read delays the stop.
     	   if (cancelled) {
     	    break;
     	   }
     	  
     	  }
     	  is.close();
     	  realfile.close();
     	  con.disconnect();

     	 } 
    	  
      catch (FileNotFoundException e) {
    		// Raised by HttpURLConnection.getInputStream for a 404 response, or when the local
    		// file cannot be created.
    		handler.sendEmptyMessage(5);
      }
    
    	 catch (ConnectException e) {
    		 handler.sendEmptyMessage(4);
    	 }
    	 
    	 catch (MalformedURLException e) {
      handler.sendEmptyMessage(3);
    } 
    	 catch (IOException e) {
      handler.sendEmptyMessage(3);
    }
    	 catch (InterruptedException e) {
      handler.sendEmptyMessage(3);
    	 }
      catch(Exception e){
    	  handler.sendEmptyMessage(3);
      }
    	 
    	 finally {
     	  if (is != null) {
     	   try {
     	    is.close();
     	    if (realfile != null) {
     	     realfile.close();
     	    }
     	    if (con != null) {
     	     con.disconnect();
     	    }
     	   } catch (IOException e) {
     	    e.printStackTrace();
     	   }
     	  }
     	 }

      return null;
      
    }

	/**
	 * Called directly by CancelClickListener and by the handler's failure codes, not only by the
	 * framework. Calling it this way does not change AsyncTask's own cancelled state; it only sets
	 * the flag the download loop reads.
	 */
	@Override
	protected void onCancelled() {
		cancelled=true;
		super.onCancelled();
	}
    
  }
  
  public interface PriorityListener
  {
  }

  Context context;

  String downloadUrl;
  private Handler handler;

  ProgressBar progressBar;

  TextView progressText;
  TextView percentText;
  DownLoadTask task;
  private boolean cancelled=false;
  private String saveDir;

  protected DownloadDialog()
  {
    super(null);

  }

  static class CancelClickListener implements View.OnClickListener
  {
    /**
     * Must be set before a click. onCancelled sets the flag first, then the dialog is cancelled
     * and closed.
     */
    DownloadDialog owner;

    @Override
    public void onClick(View view)
    {
      owner.task.onCancelled();
      owner.cancel();
      owner.dismiss();
    }
  }

  static class DownloadHandler extends Handler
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
          // Completion is detected by progress equal to maximum; here it only shows a toast, and
          // code 2 closes the dialog.
          if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()){
            Toast.makeText(dialog.context, R.string.download_complete, Toast.LENGTH_SHORT).show();
          }

          break;

        case 2:
          dialog.dismiss();
          break;

        case 3:
          Toast.makeText(dialog.context, R.string.download_failed,Toast.LENGTH_SHORT).show();
          // Failure codes only show a toast and set the cancelled flag; they do not dismiss the
          // dialog.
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
}
