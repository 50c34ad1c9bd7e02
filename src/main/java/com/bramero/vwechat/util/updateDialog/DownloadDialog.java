/*
 * Modal dialog that downloads a zip from the server's sqlModel folder, shows its progress, unzips
 * it into the app's databases directory and then calls listener.refreshPriorityUI. The
 * six-argument constructor builds the URL and save folder and starts DownLoadTask. The task
 * streams the file in 1 KB chunks, posting message 1 with the byte count after each chunk, 2 at
 * the end and 3 on an exception. mHandler turns these into progress text, unzipping or a failure
 * toast. dismiss and onCancelled set cancelUpdate, which the download loop checks after each
 * chunk.
 */
package com.bramero.vwechat.util.updateDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.util.URLConnect;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialog extends Dialog implements DialogInterface{

	Button buttonCancel;
	private ProgressBar downloadbar;
	private TextView resultVewLeft,nowSizeTV,maxSizeTV;
	String serviceStr="";
	private String serviceStrZip;

	/**
	 * Written from the UI thread and read in the download loop, which stops at its next check once
	 * this is true.
	 */
	private boolean cancelUpdate = false;
	private String mSavePath;
	private PriorityListener listener;
	DownLoadTask downLoadTask=null;
	Context context;
	private double maxSizeD;
	private double nowSizeD;
	private String zipName;
	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.download_apk_dialog);                                                                                                                                    
		initView();
		initListener();
	}
	public DownloadDialog(Context context) {
		this(context, R.style.dialogNeed);
	}
	public void dismiss() {
		cancelUpdate = true;
		super.dismiss();
	}
	public DownloadDialog(Context context, int theme,String str,String savePath,String zip,PriorityListener l) {	
		this(context, theme);
		serviceStrZip=URLConnect.getUrl(context)+"sqlModel/"+zip+".zip";
		zipName=zip+".zip";
		serviceStr=str;
		this.context = context;
		listener=l;
		// savePath must be non-null; an empty string selects the download folder on external
		// storage.
		if (savePath.equals("")) {
			mSavePath=Environment.getExternalStorageDirectory() + "/download";
		}else{
			mSavePath = savePath;
		}
		setContentView(R.layout.download_apk_dialog);
		initView();
		initListener();
		downloadApk();
	}
	private void initView() {
		buttonCancel=(Button)findViewById(R.id.button1);
		resultVewLeft=(TextView)findViewById(R.id.resultLeft);
		nowSizeTV=(TextView)findViewById(R.id.nowsize_tv);
		maxSizeTV=(TextView)findViewById(R.id.maxsize_tv);
		downloadbar=(ProgressBar)findViewById(R.id.uploadbar);
	}
	private void initListener() {
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calling onCancelled directly only sets cancelUpdate; the AsyncTask itself is not
				// cancelled. Only the six-argument constructor creates downLoadTask, so this click
				// needs that constructor.
				downLoadTask.onCancelled();
				cancel();
				dismiss();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, including Back, so the dialog can be closed only
		// through the cancel button or code.
		return true;
	};
	private void downloadApk(){
		downLoadTask=new DownLoadTask();
		downLoadTask.execute("");
	}
	class DownLoadTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			int count = 0;
			InputStream is =null;
			FileOutputStream outputStream = null;
			HttpURLConnection conn = null;
			try 
			{
				// Uses the text before the first "@@", or the whole string if there is none.
				URL url=new URL(serviceStrZip.split("@@")[0]);
				File file=new File(mSavePath);
				if(!file.exists())
				{
					file.mkdir();
				}
				System.currentTimeMillis();
				// The file name is the text after the last slash, e.g. ".../sqlModel/abc.zip"
				// gives "abc.zip".
				String fileName=serviceStrZip.split("@@")[0].substring(serviceStrZip.split("@@")[0].lastIndexOf("/")+1);
				File file2=new File(mSavePath, fileName);
				if(file2.exists()){
					file2.delete();
				}
				conn=(HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.connect();
				int fileLength=conn.getContentLength();
				System.out.println("count1=="+fileLength+fileName);
				// Integer division first, then two decimals: 5,242,880 bytes gives 5242880/10480 =
				// 500, shown as 5.0.
				maxSizeD= Math.round(fileLength/10480)/100.0;
				downloadbar.setMax(fileLength);
				is = conn.getInputStream();
				if (file2.exists()) {
					file2.delete();
				}
				RandomAccessFile randomAccessFile = new RandomAccessFile(file2, "rw");
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];  //缓冲数组1kB
				int numread = 0;
				while (true) 
				{
					numread = is.read(buffer);
					// End of stream (-1) or a zero-length read ends the loop and triggers the
					// unzip step through message 2.
					if(numread<=0)
					{
						System.out.println("count adadan" );
						mHandler.sendEmptyMessage(2);
						break;
					}
					count+=numread;
					System.out.println("count=="+count);
					Thread.currentThread().sleep(1);      //每个循环体休眠1毫秒
					Message msg = new Message();
					msg.what = 1;
					msg.arg1=count;
					mHandler.sendMessage(msg);
					randomAccessFile.write(buffer, 0, numread);  //把数组内容写入文件
					// Cancellation is checked only after a chunk is written, so a partial file
					// stays on disk and no message 2 is sent.
					if (cancelUpdate) 
					{
						randomAccessFile.close();
						bis.close();
						return null;
					}
				}
				randomAccessFile.close();
				bis.close();
			}catch (Exception e) 
			{
				System.out.println("laiyci error");
				e.printStackTrace();
				// Any failure, including a timeout from the 5000 ms limits, shows the failure
				// toast through message 3.
				mHandler.sendEmptyMessage(3);
			}
			finally{
				if (is != null) {
					try {
						is.close();
						if (outputStream != null) {
							outputStream.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		protected void onCancelled() {
			Log.d("debug", "onCancelled");
			cancelUpdate = true;
			super.onCancelled();
		};
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int size=msg.arg1;
				maxSizeTV.setText(maxSizeD+"");   
		        nowSizeD= Math.round(size/10480)/100.0;   
		        nowSizeTV.setText(nowSizeD+"");     
				downloadbar.setProgress(size);
				// 通过两个int变量相除，实现取得（泛型）float型数值
				int programbara = (int) ((float)downloadbar.getProgress() / downloadbar.getMax() * 100);
				resultVewLeft.setText(programbara+"%");
				downloadbar.getProgress();
				downloadbar.getMax();
				break;
			case 2:
				String path=context.getApplicationInfo().dataDir;
				String newPath=path+"/"+"databases";
				try {
					// Unzips the file from the databases folder under the app data directory, so
					// this step works only when mSavePath is that folder.
					ZipUtils.unzip(new File(path+"/"+"databases"+"/"+zipName),newPath);
					System.out.println(new File(path+"/"+"databases"+"/"+"groupAddress.sqlite").exists());
					if(isShowing())
					{
						cancel();
						dismiss();
					}
					// listener must be non-null here; a failed unzip instead reports through
					// message 3.
					listener.refreshPriorityUI();
				} catch (Exception e) {
					mHandler.sendEmptyMessage(3);
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				downLoadTask.onCancelled();
				break;
			case 4:
				Toast.makeText(context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
				downLoadTask.onCancelled();
				break;
			case 5:
				Toast.makeText(context, "附件不存在", Toast.LENGTH_SHORT).show();
				downLoadTask.onCancelled();
				break;
			default:
				break;
			}
		};
	};
	public interface PriorityListener {
		public void refreshPriorityUI();
		public void refreshPriorityUI2();
	}
}
