/*
 * Lets the user browse external storage and pick files, then returns the picks to the caller as a
 * CHOICE_LIST of "path#sizeInBytes" strings. onCreate reads the limits and any preselected list
 * from the launching Intent, seeds the running byte total, and starts a background listing of the
 * storage root. Both loaders rebuild the shared items list and post message 3 to the handler,
 * which gives MyListAdapter a copy on the main thread. Item clicks either change currentPath and
 * relist, or toggle a file in arrayList while totalSize tracks the chosen bytes against the count
 * and size limits.
 */
package com.bramero.vwechat.ui.im.file;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileSelectActivity extends BaseActivity{
	/**
	 * Read once when the class loads; it is the starting directory and the level at which cancel
	 * and back close the screen instead of going up.
	 */
	public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	MyListAdapter myAdapter;
	String[] fileTypes;
	//最大文件大小，单位：M
	int maxFileSize = 5;
	/**
	 * Default only; initViews replaces it with the MAX_COUNT extra, and it also scales the total
	 * size cap (maxFileSize * maxCount MB).
	 */
	int maxCount = 5;
	/**
	 * Passed to setResult when the send button returns the selection; -1 when the caller gives no
	 * RESULT_CODE.
	 */
	int resultCode = -1;
	/**
	 * When true the per-file size cap is checked on each pick; the total cap is checked either
	 * way.
	 */
	boolean isSingleChoice = true;
	/**
	 * Lets the send button stay clickable with nothing selected.
	 */
	boolean isNullGo = false;
	String buttonText = "发送";
	/**
	 * Each entry is path + "#" + length in bytes; getView rebuilds the same key to tick a row, and
	 * updateSelectionInfo parses the part after '#'.
	 */
	ArrayList<String> arrayList = new ArrayList<String>();
	//当前一共选择的文件大小 
    long totalSize = 0;
    private ListView fileListView;
	private TextView fileInfoText;
	private LinearLayout btn_canbel;
	private TextView canbelText;
	private LinearLayout btn_save;
	TextView desc_all;
	Button sendButton;
	
	private Toast toast;
	private LoadingDialog loadingDialog;
	/**
	 * Runs on the main thread, so the background listing reports through it: 1 and 4 are
	 * size-limit toasts, 2 is a failed listing, 3 a finished one.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1: showToast(getString(R.string.file_size_exceeded,maxFileSize)); break;
			case 2:
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				showToast("No rights to access!"); break;
			case 4: showToast(getString(R.string.total_file_size_exceeded,maxCount*maxFileSize)); break;
			case 3:
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// obj is the load's isFirst flag; the first load has no adapter yet and must build
				// one, later loads reuse it and refresh its copy of items.
				if((Boolean) msg.obj){
					myAdapter = new MyListAdapter(FileSelectActivity.this,items);
					fileListView.setAdapter(myAdapter);
				}else{
					myAdapter.setItems(items);
					myAdapter.notifyDataSetChanged();
				}
				// The "previous level" label is hidden at the root because cancel there closes the
				// screen instead.
				if (currentPath.equals(rootPath)) {
					canbelText.setVisibility(View.INVISIBLE);
				}else {
					canbelText.setVisibility(View.VISIBLE);
				}
			default:
				break;
			}
		}
	};
	/**
	 * Directory being shown; the background task reads it when it runs, so it must be set before a
	 * load starts.
	 */
	private String currentPath = rootPath;
	/**
	 * Rebuilt in place by each load, possibly off the main thread, and indexed by position in the
	 * click handler; the adapter draws from its own copy.
	 */
	private List items = null;
	/**
	 * Set in onCreate; while it is non-empty, files are listed only when FileUtils.getSuffix gives
	 * a non-empty suffix.
	 */
	private String suffixFilter = null;
	
	/**
	 * Must run after setContentView; besides finding views it copies the caller's Intent extras
	 * into the limit fields, keeping the defaults above when extras are absent.
	 */
	private void initViews(){
		fileListView = (ListView)findViewById(R.id.lv_file_list);
		fileInfoText = (TextView)findViewById(R.id.tv_file_info);
		btn_canbel = (LinearLayout)findViewById(R.id.btn_cancel);
		canbelText =(TextView)findViewById(R.id.txt_cancel);
		canbelText.setText(R.string.previous_level);
		btn_save = (LinearLayout)findViewById(R.id.btn_save);
		desc_all = (TextView)findViewById(R.id.tv_desall_size);
		sendButton = (Button)findViewById(R.id.send_btn);
		fileInfoText.setText(rootPath);
		Intent intent = getIntent();
		fileTypes = intent.getStringArrayExtra("FILE_TYPE");
		maxCount = intent.getIntExtra("MAX_COUNT", 5);
		resultCode = intent.getIntExtra("RESULT_CODE", -1);
		isSingleChoice = intent.getBooleanExtra("IS_SINGLE", true);
		isNullGo = intent.getBooleanExtra("IS_NULL_GO", false);
		// Preselected entries in the same path#size form; onCreate's updateSelectionInfo(true)
		// adds their sizes to totalSize.
		arrayList = intent.getStringArrayListExtra("CHOICE_LIST");
		if(arrayList == null){
			arrayList = new ArrayList<String>();
		}
		String tempString = intent.getStringExtra("BUTTON_STR");
		if(tempString != null && !"".equals(tempString)){
			buttonText = tempString;
		}
	}
	
	private void initEvents(){
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("CHOICE_LIST", arrayList);
				setResult(resultCode, intent);
				finish();
				totalSize = 0;
			}
		});
		btn_canbel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPath.equals(rootPath)) {
					// -9999 is returned whenever the screen closes without sending; no selection
					// is attached.
					setResult(-9999);
					finish();
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}else {//返回上级
					goToParent();
				}
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(-9999);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows match items by position because the adapter was filled from this same list.
				String newpath = (String) ((Map<String, Object>) items.get(position)).get("path");
				String name = (String) ((Map<String, Object>) items.get(position)).get("name");
				// 为true时异步重新加载目录，选中文件时只同步刷新列表
				boolean isRoot = true;
				// A name equal to the root path or ".." moves to the parent of that row's path;
				// getParent is null only at the filesystem root, which falls back to rootPath.
				if (name.equals(rootPath) || name.equals("..")) {
					String parentPath = new File(newpath).getParent();
					if (parentPath != null) {
						currentPath = parentPath;
					}else {
						currentPath = rootPath;
					}
					
				}else {
					final File file = new File(newpath);
					if (file.isFile()) {
						// getView attached this holder as the row's tag, so the tick state read
						// here is the one on screen.
						MyListAdapter.ListItemsView holder  = (MyListAdapter.ListItemsView) view.getTag();
						if (!holder.checkBox.isChecked() ) {
							//单（多）选时检测是否大于 限制的数量
							if (arrayList.size() ==  maxCount) {
								// With maxCount = 5 and five files already picked, a sixth pick is
								// refused here before any size is checked.
								holder.checkBox.setChecked(false);
								showToast(getString(R.string.select_up_to,maxCount));
								return;
							}else {
								//单选时检测文件是否大于限制的大小
								double currentFileSize = Double.valueOf(formatMegabytes(file.length()));
								// formatMegabytes rounds to one decimal, so 5,300,000 bytes
								// becomes "5.1" and is rejected against the 5 MB cap, while
								// 5,242,880 bytes is exactly "5.0" and passes.
								if (currentFileSize > maxFileSize && isSingleChoice) {
									handler.sendEmptyMessage(1);
									return;
								}else {
									// The file is added to the total first and backed out if the
									// rounded sum exceeds maxFileSize * maxCount (25 MB with the
									// defaults), so totalSize keeps only accepted files.
									totalSize += file.length();
									double totalSendSize = Double.valueOf(formatMegabytes(totalSize));
									if (totalSendSize > (maxFileSize*maxCount)) {
										totalSize -= file.length();
										handler.sendEmptyMessage(4);
										return;
									}else {
										holder.checkBox.setChecked(true);
										holder.checkBox.setButtonDrawable(R.drawable.check_remember);
										arrayList.add(newpath+"#"+file.length());
									}
								}
							}
						}else{
							// Unticking subtracts the same length and removes the identical
							// path#length key that was added.
							totalSize -= file.length();
							holder.checkBox.setChecked(false);
							holder.checkBox.setButtonDrawable(R.drawable.check_unremember);
							arrayList.remove(newpath+"#"+file.length());
						}
						updateSelectionInfo(false);
						// A toggle only needs the list redrawn, so the synchronous loadFiles below
						// is used instead of the loading dialog.
						isRoot = false;
					}else if (file.isDirectory()) {
						currentPath = newpath;
					}
				}
				fileInfoText.setText(currentPath);
				if (isRoot) {
					// Directory changes relist in the background.
					loadFilesAsync(false);
				}else {
					loadFiles(false);
				}
			}
		});
	}
	

	/** 格式化数据（字节转换为M）
	 * @param value
	 * @return
	 */
	private String formatMegabytes(long value) {
		// US symbols keep the decimal point a '.', which Double.valueOf in the click handler
		// needs; "#.0" drops a leading zero, e.g. 524,288 bytes gives ".5", which still parses to
		// 0.5.
		DecimalFormat decimalFormat = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		double loadSize = (value/1024.0)/1024.0;
		return decimalFormat.format(loadSize);
	}
	
	/**
	 * Formats each file row's last-modified time in the device's default locale and time zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** 适配器
	 *
	 */
	public  class MyListAdapter extends BaseAdapter{
		
	/**
	 * The adapter draws from this copy, so a background load clearing the activity's items does
	 * not change the rows until the handler's message 3 calls setItems.
	 */
	private final List items = new ArrayList();
	private final LayoutInflater inflater;
	
	public MyListAdapter(Context context,List data){
		inflater = LayoutInflater.from(context);
		setItems(data);
	}

	// 生成一个数据集合的克隆复制供适配器内部时候使用
	public void setItems(List data){
		items.clear();
		items.addAll(data);
	}
	
	@Override
	public int getCount() {
		// Counts the adapter's own copy, which changes only through setItems on the main thread
		// before notifyDataSetChanged.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map; code in this class reads items directly instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Cached child views of one row, stored as its tag so recycled rows skip findViewById and the
	 * click handler can reach the tick box.
	 */
	public final class ListItemsView{
		LinearLayout dirLayout;
		TextView dirNameText;
		LinearLayout fileLayout;
		CheckBox checkBox;
		ImageView icon;
		TextView fileNameText;
		TextView sizeText;
		TextView timeText;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View containerView, ViewGroup parent) {
		ListItemsView holder = null;
		// Rows are recycled, so a row built for a folder may be reused for a file; each branch
		// below sets the visibility of both layouts and the box.
		if(containerView == null){
			holder = new ListItemsView();
			containerView = inflater.inflate(R.layout.file_choice_list_item , null);
			holder.dirLayout=(LinearLayout) containerView.findViewById(R.id.ll_line0);
			holder.dirNameText=(TextView) containerView.findViewById(R.id.file_name);
			holder.fileLayout=(LinearLayout) containerView.findViewById(R.id.ll_line1);
			holder.checkBox = (CheckBox) containerView.findViewById(R.id.checkBox1);
			holder.icon = (ImageView)containerView.findViewById(R.id.filedialogitem_img);
			holder.fileNameText=(TextView) containerView.findViewById(R.id.filedialogitem_name);
			holder.sizeText=(TextView) containerView.findViewById(R.id.filedialogitem_length);
			holder.timeText=(TextView) containerView.findViewById(R.id.filedialogitem_time);
			containerView.setTag(holder);
		}else{
			holder = (ListItemsView) containerView.getTag();
		}
		try{
			Map<String, Object> item = (Map<String, Object>) items.get(position);
			// Map values are boxed Objects, so they are read back through string concatenation and
			// parsed.
			holder.icon.setBackgroundResource(Integer.valueOf(item.get("img")+""));
			int type = Integer.parseInt(item.get("type")+"");
			if(type==0){
				holder.dirLayout.setVisibility(View.VISIBLE);
				holder.fileLayout.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				holder.dirNameText.setText(item.get("name") + "");
			}else if(type==1){
				holder.dirLayout.setVisibility(View.GONE);
				holder.fileLayout.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.fileNameText.setText(item.get("name") + "");
				long fileSize = Long.parseLong(item.get("fileSize")+"");
				holder.sizeText.setText(FileUtils.byteCountToDisplaySize(fileSize));
				long fileTime = Long.parseLong(item.get("fileTime")+"");
				holder.timeText.setText(dateFormat.format(new Date(fileTime)));
				String savapath = item.get("path") + "";
				String fileSizes = item.get("fileSize") + "";
				//判断文件是否被选过，选过则选中勾选按钮
				if(arrayList.contains(savapath+"#"+fileSizes)){
					// The key is rebuilt from the stored fileSize, matching how the click handler
					// adds it, so ticks survive scrolling and relisting.
					holder.checkBox.setChecked(true);
					holder.checkBox.setButtonDrawable(R.drawable.check_remember);
				}else {
					holder.checkBox.setChecked(false);
					holder.checkBox.setButtonDrawable(R.drawable.check_unremember);
				}
			}
		}catch(IndexOutOfBoundsException e){
		}
		// If position is past the copy, the view is returned with whatever it showed before.
		return containerView;
	}
	}
		
		/**
		 * Lists currentPath on the calling thread and returns the raw entry count, or -1 when the
		 * directory cannot be listed; the list itself is refreshed later through message 3.
		 */
		private int loadFiles(boolean isFirst){
			List suffixs = new ArrayList();
			if(fileTypes != null && fileTypes.length > 0){
				suffixs.addAll(Arrays.asList(fileTypes));
			}
			File[] files = null;
			try{
				files = new File(currentPath).listFiles();
			}catch(Exception e){}
			if (files == null) {
				showToast("No rights to access!");
				return -1;
			}

			// Cleared in place rather than replaced, so the click handler keeps indexing the same
			// list object.
			if (items != null) {
				items.clear();
			}else {
				items = new ArrayList(files.length);
			}

			ArrayList<Map<String, Object>> folders = new ArrayList<Map<String,Object>>();
			ArrayList<Map<String, Object>> simplefiles = new ArrayList<Map<String,Object>>();
			for (File file : files) {
				// Folders whose listFiles returns null are left out, as are names starting with
				// '.'.
				if (file.isDirectory() && file.listFiles() != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					// 文件夹名，显示文件夹，隐藏文件夹一律不获取
					if (!file.getName().startsWith(".")){
					map.put("type", 0);
					map.put("name", file.getName());
					map.put("path", file.getPath());
					//---图标
					map.put("img", R.drawable.filelook_folder);
					folders.add(map);
					}
				}else if (file.isFile()) {
					String suffix = FileUtils.getSuffix(file.getName()).toLowerCase();
					// suffixFilter is non-empty after onCreate, so this amounts to requiring a
					// non-empty suffix.
					if (suffixFilter == null || suffixFilter.length() == 0 || suffix.length() > 0) {
						// 文件名，显示非隐藏文件，大小>0
						if (!file.getName().startsWith(".") && file.length()>0) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("type", 1);
							map.put("name", file.getName());
							map.put("path", file.getPath());
							//--图标
							map.put("img", FileIconUtils.getIconResId(suffix));
							map.put("fileSize", file.length());
							map.put("fileTime", file.lastModified());
							
							// With fileTypes given, only listed suffixes are kept, and since
							// suffix is lower-cased the entries must be lower case to match; with
							// no fileTypes every qualifying file is kept.
							if (suffixs.size() > 0 && suffixs.contains(suffix)) {
								simplefiles.add(map);
							}else if (suffixs.size() == 0) {
								simplefiles.add(map);
							}
						}
					}
				}
			}
			//对两个数组进行排序 文件夹放在前面，文件放在后面
			sortFiles(folders);
			sortFiles(simplefiles);
			//先添加目录，后添加文件
			items.addAll(folders);
			items.addAll(simplefiles);
			
			Message message = new Message();
			message.what = 3;
			message.obj = isFirst;
			handler.sendMessage(message);
			return files.length;
		}
		
	/**
	 * Same filtering and sorting as loadFiles, but the scan runs in doInBackground and success or
	 * failure comes back as handler message 3 or 2.
	 */
	private void loadFilesAsync(final boolean isFirst){
		final List suffixs = new ArrayList();
		if(fileTypes != null && fileTypes.length > 0){
			suffixs.addAll(Arrays.asList(fileTypes));
		}
		// The dialog is dismissed when message 3 or 2 arrives on the main thread.
		loadingDialog.show();
		new AsyncTask<Void, Integer, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				File[] files = null;
				try{
					files = new File(currentPath).listFiles();
				}catch(Exception e){}
				if (files == null) {
					handler.sendEmptyMessage(2);
					return null;
				}

				if (items != null) {
					items.clear();
				}else {
					items = new ArrayList(files.length);
				}

				ArrayList<Map<String, Object>> folders = new ArrayList<Map<String,Object>>();
				ArrayList<Map<String, Object>> simplefiles = new ArrayList<Map<String,Object>>();
				for (File file : files) {
					if (file.isDirectory() && file.listFiles() != null) {
						Map<String, Object> map = new HashMap<String, Object>();
						// 文件夹名，显示文件夹，隐藏文件夹一律不获取
						if (!file.getName().startsWith(".")){
						map.put("type", 0);
						map.put("name", file.getName());
						map.put("path", file.getPath());
						//---图标
						map.put("img", R.drawable.filelook_folder);
						folders.add(map);
						}
					}else if (file.isFile()) {
						String suffix = FileUtils.getSuffix(file.getName()).toLowerCase();
						if (suffixFilter == null || suffixFilter.length() == 0 || suffix.length() > 0) {
							// 文件名，显示非隐藏文件，大小>0
							if (!file.getName().startsWith(".") && file.length()>0) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("type", 1);
								map.put("name", file.getName());
								map.put("path", file.getPath());
								//--图标
								map.put("img", FileIconUtils.getIconResId(suffix));
								map.put("fileSize", file.length());
								map.put("fileTime", file.lastModified());
								
								if (suffixs.size() > 0 && suffixs.contains(suffix)) {
									simplefiles.add(map);
								}else if (suffixs.size() == 0) {
									simplefiles.add(map);
								}
							}
						}
					}
				}
				//对两个数组进行排序 文件夹放在前面，文件放在后面
				sortFiles(folders);
				sortFiles(simplefiles);
				//先添加目录，后添加文件
				items.addAll(folders);
				items.addAll(simplefiles);
				
				Message message = new Message();
				message.what = 3;
				message.obj = isFirst;
				handler.sendMessage(message);
				return null;
			}
		}.execute();
	}
		
		
	/**
	 * Sorts one group in place; each compare checks the file system again, ordering same-kind
	 * entries by lower-cased name ("apple" before "Banana") and putting a directory before a file.
	 */
	static void sortFiles(ArrayList<Map<String, Object>> list) {
		Collections.sort(list, new Comparator<Map<String, Object>>() { 
		    public int compare(Map<String, Object> file0, Map<String, Object> file1) {
		    	File tempFile0 = new File((String) file0.get("path"));
		    	File tempFile1 = new File((String) file1.get("path"));
		    	if((tempFile0.isFile() && tempFile1.isFile()) || (tempFile0.isDirectory() && tempFile1.isDirectory())){
		    		return ((String) file0.get("name")).toLowerCase().compareTo(((String) file1.get("name")).toLowerCase());
		    	}else {
		    		return tempFile0.isFile()?1:-1;
				}
		    }
		});
	}

	//更新选中的信息
    void updateSelectionInfo(boolean isAll){
    	// isAll is true only from onCreate, where the preselected sizes are summed into totalSize,
    	// e.g. "/x/a.txt#2048" adds 2048; clicks pass false because they already adjusted
    	// totalSize.
    	int size = arrayList.size();
    	String selectTotalStr = null;
    	String sendBtnStr = null;
    	if(size == 0){
    		sendBtnStr = buttonText+"(0)";
    		// With no files chosen the button is made unclickable unless IS_NULL_GO allowed
    		// sending an empty list.
    		if(!isNullGo){
    			sendButton.setClickable(false);
    		}
    		selectTotalStr = "已选"+"0.0B";
    	}else{
    		if(isAll){
    			for(int i = 0 ; i <arrayList.size() ; i++){
    				long tempSize = Long.parseLong(arrayList.get(i).split("#")[1]);
    				totalSize += tempSize;
    			}
    		}
    		// The label reads the running totalSize, so it shows only sizes added by clicks or by
    		// the isAll pass.
    		selectTotalStr = "已选"+FileUtils.byteCountToDisplaySize(totalSize);
    		sendBtnStr = buttonText+"("+arrayList.size()+")";
    		sendButton.setClickable(true);
    	}
    	desc_all.setText(selectTotalStr);
    	sendButton.setText(sendBtnStr);
    }
	
	void goToParent(){
		// Falls back to rootPath when the path has no parent.
		String parentPath = new File(currentPath).getParent();
		if (parentPath != null) {
			currentPath = parentPath;
		}else {
			currentPath = rootPath;
		}
			
		loadFilesAsync(false);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_choice_manager);
		// Created before loadFilesAsync, which shows it.
		loadingDialog = new LoadingDialog(this,R.style.dialogNeed,getString(R.string.loading));
		// Set before the first load so both loaders apply the non-empty-suffix rule from the
		// start.
		suffixFilter = ".wav;.mp3;.txt;.doc;.docx;.apk;.jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;.JPEG;".toLowerCase();
		initViews();
		initEvents();
		// Runs after initViews has read CHOICE_LIST and BUTTON_STR, so the label and byte total
		// start from the caller's preselection.
		updateSelectionInfo(true);
		loadFilesAsync(true);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Only the first event of a press is handled; key repeats fall through and return
			// false.
			if (event.getRepeatCount() == 0) {
				if (currentPath.equals(rootPath)) {
					setResult(-9999);
					finish();
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}else {
					goToParent();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void showToast(CharSequence text){
		// One Toast is reused so a new message replaces the text on screen instead of queuing
		// behind it.
		if(toast == null){
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	
	@Override
	public void showToast(CharSequence text, int gravity, int xOffset, int yOffset){
		if(toast == null){
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
		}
		// Gravity set here stays on the shared toast for later calls of the other overload too.
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
	
}
