/*
 * Runs the address-book tab inside a HomeTabHostAcitivity parent, embedding WeixinAddressActivity
 * as the only ViewPager page through the local activity manager. onCreate registers the Broad
 * receiver and reads the offline flag, initViews finds and wires the top-bar views, and startUp
 * builds the pager; startUp must run after initViews because it uses the views found there. Taps
 * on the top bar become global broadcasts to the embedded page's action or local broadcasts on
 * com.bramero.vwechat.V1. Incoming broadcasts switch the bar between edit and normal states, show
 * a picker dialog, or pass data on. The handler drives a download progress dialog and reports a
 * missing network.
 */
package com.bramero.vwechat.ui.address;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.adpater.MyDownloadDialog;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.view.UserHeadUtil;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

public class AddressMainActivity extends ActivityGroup {
	private TextView unreadTextView;
    private ImageView headImage;
	
	/**
	 * Index of the page last selected, written by onPageSelected.
	 */
	int currentPage = 0;
	private Broad receiver;
	private IntentFilter filter;
	private LinearLayout editLayout;
	private LinearLayout updateLayout;
	private Button privateButton;
	private Button enterpriseButton;
	private Button deleteButton;
	private ViewPager viewPager;
	private ArrayList pageViews;
	/**
	 * False until startUp sets it. initPages adds the embedded page only when it is true, and
	 * onPageSelected restyles the buttons only when it is true.
	 */
	private boolean ready;
	private TextView titleView;
	LinearLayout searchLayout;
	LinearLayout backLayout;
	RelativeLayout normalTopLayout;
	RelativeLayout searchTopLayout;
	private EditText searchEdit;
	private RelativeLayout topBarHeadLayout; // 头像RL
	/**
	 * Read from the OFFLINE_INFO preferences in onCreate, defaulting to false when the key is
	 * absent.
	 */
	boolean offline;
	private ImageView updateImage;
	private ImageView addContactImage;
	private ACache cache;
	private WeixinService weixinService;
	/**
	 * The handler and dismissDownloadDialog check it for null and for being shown before they
	 * touch it.
	 */
	MyDownloadDialog downloadDialog;

	/**
	 * Runs on the main thread. Message 99 adds arg1 to the dialog's progress, and message 10
	 * closes the dialog and shows a network toast. Any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int what = message.what;
			if (what != 10) {
				if (what == 99) {
					// 更新下载进度，最多到100
					if (downloadDialog != null && downloadDialog.isShowing()) {
						// For example, progress 90 plus arg1 15 gives 105, which is capped at 100,
						// while 40 plus 15 shows 55.
						int progress = downloadDialog.getProgress() + message.arg1;
						if (progress >= 100) {
							downloadDialog.updateProgress(100);
						} else {
							downloadDialog.updateProgress(progress);
						}
					}
				}
			} else {
				dismissDownloadDialog();
				UIHelper.showToastResource(AddressMainActivity.this, R.string.network_unavailable_please_retry);
			}
		}
	};

	/**
	 * Must run after setContentView and before startUp, because setListeners, initPages and
	 * bindTabClicks all read the fields assigned here.
	 */
	private void initViews() {
		editLayout = (LinearLayout) findViewById(R.id.btn_edit);
		privateButton = (Button) findViewById(R.id.private1button);
		updateLayout = (LinearLayout) findViewById(R.id.ll_upadte);
		enterpriseButton = (Button) findViewById(R.id.qiyebutton);
		deleteButton = (Button) findViewById(R.id.ll_deletes);
		// initPages hides both tab buttons again, so neither one shows on this path.
		enterpriseButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.detail_title);
		new View(this).setBackgroundColor(0);
		viewPager = (ViewPager) findViewById(R.id.pager);
		final Resources resources = getResources();
		privateButton.setBackgroundResource(R.drawable.add_3_normal);
		enterpriseButton.setBackgroundResource(R.drawable.add_1_press);
		enterpriseButton.setTextColor(resources.getColor(R.color.jtl_bg));
		privateButton.setTextColor(resources.getColor(R.color.white));

		searchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
		normalTopLayout = (RelativeLayout) findViewById(R.id.rl_top11);
		searchTopLayout = (RelativeLayout) findViewById(R.id.rl_top_im2);
		backLayout = (LinearLayout) findViewById(R.id.ll_topimback);
		searchEdit = (EditText) findViewById(R.id.search_text);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1002 goes to the embedded address page. The bar then swaps to search mode,
				// and focus is moved to the search field before the keyboard is toggled so that
				// the keyboard targets it.
				Intent intent = new Intent("com.bramero.WeixinAddressActivity");
				intent.putExtra("type", 1002);
				sendBroadcast(intent);
				normalTopLayout.setVisibility(View.GONE);
				searchTopLayout.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();

				InputMethodManager imm = (InputMethodManager) AddressMainActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same reset that onKeyDown performs when the back key is pressed
				// during a search.
				searchEdit.setText("");
				normalTopLayout.setVisibility(View.VISIBLE);
				searchTopLayout.setVisibility(View.GONE);
				
				InputMethodManager imm = (InputMethodManager) AddressMainActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		});

		topBarHeadLayout = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
		topBarHeadLayout.setVisibility(View.VISIBLE);
		headImage = (ImageView) findViewById(R.id.top_bar_head_iv);
		unreadTextView = (TextView) findViewById(R.id.unread_tv);
		// The cast in this listener requires the parent to be a HomeTabHostAcitivity, or a
		// ClassCastException is thrown. The same holds everywhere getParent is cast.
		headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HomeTabHostAcitivity) getParent()).closeDrawer();
			}
		});
		// Shows the user's head image and passes the unread TextView to the parent, which fills it
		// in.
		UserHeadUtil.setUserHead(headImage);
		((HomeTabHostAcitivity) getParent()).sendUnreadHandlerMessage(unreadTextView);
        updateImage = (ImageView) findViewById(R.id.iv_update);
        addContactImage=(ImageView)findViewById(R.id.iv_add_general_contact);
		// The result depends on which icon is visible, and broadcast types 16 and 17 decide that.
		// With the update icon, the network is checked and then the update broadcast is sent. With
		// the add-contact icon, the selector opens with request code 1, and onActivityResult sends
		// the same update broadcast.
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(updateImage.getVisibility()==View.VISIBLE){
					if(offline){
						updateImage.setVisibility(View.GONE);
					}else{
						updateImage.setVisibility(View.VISIBLE);
					}
					// With no network, message 10 closes any download dialog and shows a toast,
					// and no update broadcast is sent.
					if(!NetworkUtils.isAvailable(AddressMainActivity.this)){
						handler.sendEmptyMessage(10);
						return;
					}
					sendUpdateBroadcast();
				}else if(addContactImage.getVisibility()==View.VISIBLE){
					Intent intent = new Intent(AddressMainActivity.this, AddressMainSelectorActivity.class);
					intent.putExtra("isAddGeneralContact", true);
					intent.putExtra("hideGroup", true);
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	/**
	 * ready is set first so that initPages embeds the page. Broadcast type 6 calls this again,
	 * which rebuilds the page list and adapter and rebinds every listener.
	 */
	public void startUp() {
		ready = true;
		setListeners();
		initPages();
		bindTabClicks();
		viewPager.setCurrentItem(0);
	}

	private void setListeners() {
		viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		// Sends type 1 to the embedded page. The avatar area is hidden while the edit button is
		// visible and shown otherwise, and the search text is cleared.
		editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.bramero.WeixinAddressActivity");
				intent.putExtra("type", 1);
				sendBroadcast(intent);
				if (editLayout.getVisibility() == View.VISIBLE) {
					topBarHeadLayout.setVisibility(View.GONE);
				} else {
					topBarHeadLayout.setVisibility(View.VISIBLE);
				}
				searchEdit.setText("");
			}
		});
	}

	/**
	 * Makes the selected page's tab button look pressed. Pages 0 and 1 mirror each other, and any
	 * other index only updates currentPage.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int page) {
			AddressMainActivity.this.currentPage = page;
			if (ready) {
				if (page == 0) {
					privateButton.setBackgroundResource(R.drawable.add_3_normal);
					enterpriseButton.setBackgroundResource(R.drawable.add_1_press);
					Resources resources = getResources();
					privateButton.setTextColor(resources.getColor(R.color.white));
					enterpriseButton.setTextColor(resources.getColor(R.color.jtl_bg));
					deleteButton.setVisibility(View.GONE);
				} else if (page == 1) {
					privateButton.setBackgroundResource(R.drawable.add_3_press);
					enterpriseButton.setBackgroundResource(R.drawable.add_1_normal);
					Resources resources = getResources();
					enterpriseButton.setTextColor(resources.getColor(R.color.white));
					privateButton.setTextColor(resources.getColor(R.color.jtl_bg));
					deleteButton.setVisibility(View.GONE);
				}
			}

		}

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	/**
	 * Serves the views held in pageViews. Each page's key object is the view itself, so
	 * isViewFromObject compares by identity. getCount needs pageViews to be non-null, and
	 * initPages sets this adapter only when the list is not empty.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View v, int position, Object object) {
			// Skips removal when there is no page list to index into.
			if (AddressMainActivity.this.pageViews != null && !(AddressMainActivity.this.pageViews.isEmpty()))
				((ViewPager) v).removeView((View) AddressMainActivity.this.pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return AddressMainActivity.this.pageViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView((View) AddressMainActivity.this.pageViews.get(position), 0);
			// The view is returned as the page key, which is the identity that isViewFromObject
			// checks.
			return AddressMainActivity.this.pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages always come from pageViews as built in initPages.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Each call starts a new list. When ready is true, the decor view of WeixinAddressActivity,
	 * started under id "EnterpriseActivity", becomes the single page.
	 */
	private void initPages() {
		this.pageViews = new ArrayList();
		final Intent individualIntent = new Intent(AddressMainActivity.this, WeixinAddressActivity.class);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
		if (ready) {
			privateButton.setVisibility(View.GONE);
			enterpriseButton.setVisibility(View.GONE);
			this.pageViews.add(this.getLocalActivityManager()
					.startActivity("EnterpriseActivity", individualIntent).getDecorView());
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		} else {
			privateButton.setVisibility(View.GONE);
			enterpriseButton.setVisibility(View.GONE);
		}
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.address_book);// 通讯录
		// With an empty list no adapter is set, so getCount is never reached with nothing to show.
		if (this.pageViews != null && !(this.pageViews.isEmpty()))
			viewPager.setAdapter(new MyPagerAdapter());
	}

	/**
	 * 点击按钮切换页面
	 */
	private void bindTabClicks() {
		// The private button selects page 1 and the enterprise button selects page 0.
		// setCurrentItem also reaches onPageSelected, which applies the same styling.
		privateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privateButton.setBackgroundResource(R.drawable.add_3_press);
				enterpriseButton.setBackgroundResource(R.drawable.add_1_normal);
				final Resources resources = getResources();
				enterpriseButton.setTextColor(resources.getColor(R.color.white));
				privateButton.setTextColor(resources.getColor(R.color.jtl_bg));
				viewPager.setCurrentItem(1);
			}
		});
		enterpriseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privateButton.setBackgroundResource(R.drawable.add_3_normal);
				enterpriseButton.setBackgroundResource(R.drawable.add_1_press);
				final Resources resources = getResources();
				privateButton.setTextColor(resources.getColor(R.color.white));
				enterpriseButton.setTextColor(resources.getColor(R.color.jtl_bg));
				viewPager.setCurrentItem(0);
			}
		});

	}

	/**
	 * Two actions arrive here and share "type" numbers. On com.bramero.vwechat.V2, type 17 refreshes
	 * the head and unread dot, while on the other action type 17 switches the top bar to edit
	 * mode, so the action must be checked before the type.
	 */
	public class Broad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            // For types 17 and 18, otherCount falls back to -1 when the extra is missing.
            if ("com.bramero.vwechat.V2".equals(intent.getAction())) {
                if (intent.getIntExtra("type", 0) == 17) {
                    UserHeadUtil.setUserHead(headImage);
                    ((HomeTabHostAcitivity) getParent()).showOtherUnreadDot(unreadTextView,
							intent.getIntExtra("otherCount", -1));
                } else if (intent.getIntExtra("type", 0) == 18) {
                	((HomeTabHostAcitivity) getParent()).showOtherUnreadDot(unreadTextView,
							intent.getIntExtra("otherCount", -1));
                } else if (intent.getIntExtra("type", 0) == 19) {
                	UserHeadUtil.setUserHead(headImage);
                }
            } else {
                // The only other action in the filter is com.bramero.voipapp9.
                if (intent.getIntExtra("type", 0) == 10) {
					// The "temp" strings become the dialog items, and the index the user picks is
					// broadcast as "type" on com.bramero.voipapp20.
					final String[] s = intent.getStringArrayExtra("temp");
					AlertDialog.Builder builder = new MyAlertDialog.Builder(AddressMainActivity.this);
					builder.setTitle(R.string.select_enterprise);
					builder.setItems(s, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sent as a global broadcast, not through LocalBroadcastManager.
							Intent intent = new Intent("com.bramero.voipapp20");
							intent.putExtra("type", which);
							sendBroadcast(intent);
						}

					});
					Dialog alertDialog = builder.create();
					alertDialog.setCancelable(true);
					alertDialog.show();
				} else if (intent.getIntExtra("type", 0) == 5) {
					privateButton.setBackgroundResource(R.drawable.add_3_normal);
					enterpriseButton.setBackgroundResource(R.drawable.add_1_press);
					final Resources resources = getResources();
					enterpriseButton.setTextColor(resources.getColor(R.color.white));
					privateButton.setTextColor(resources.getColor(R.color.jtl_bg));
					viewPager.setCurrentItem(0);

				} else if (intent.getIntExtra("type", 0) == 6) {
					// Type 6 rebuilds the pager through startUp.
					startUp();
				} else if (intent.getIntExtra("type", 0) == 12) {
					handler.sendEmptyMessage(8);
				} else if (intent.getIntExtra("type", 0) == 13) {
					handler.sendEmptyMessage(9);
				} else if (intent.getIntExtra("type", 0) == 1005) {
					((HomeTabHostAcitivity) getParent()).selectTab(1);
					Intent intenta = new Intent("com.bramero.WeixinAddressActivity");
					intenta.putExtra("type", intent.getIntExtra("type", 0));
					intenta.putExtra("departId", StringUtils.defaultIfEmpty(intent.getStringExtra("departId")));
					sendBroadcast(intenta);

				}else if (intent.getIntExtra("type", 0) == 16){
					// Type 16 is the normal bar. The edit button becomes INVISIBLE, so it keeps
					// its space, and the avatar and the update icon are shown.
					editLayout.setVisibility(View.INVISIBLE);
					topBarHeadLayout.setVisibility(View.VISIBLE);
					updateLayout.setVisibility(View.VISIBLE);
					addContactImage.setVisibility(View.GONE);
					updateImage.setVisibility(View.VISIBLE);
				}else if(intent.getIntExtra("type", 0) == 17){
					// Type 17 is the edit bar. The add-contact icon and its layout appear only
					// when the corpId extra equals the logged-in corp ID. A missing extra gives
					// null, so both stay hidden.
					topBarHeadLayout.setVisibility(View.INVISIBLE);
					editLayout.setVisibility(View.VISIBLE);
					updateImage.setVisibility(View.GONE);
					if(LoginUtil.getCorpID().equals(intent.getStringExtra("corpId"))){
						addContactImage.setVisibility(View.VISIBLE);
						updateLayout.setVisibility(View.VISIBLE);
					}else{
						addContactImage.setVisibility(View.GONE);
						updateLayout.setVisibility(View.GONE);
					}
				}else if (intent.getIntExtra("type", 0) == -1) {
					// Type -1 sends type 2 locally on V1, the same broadcast the back key sends.
					Intent vintent = new Intent("com.bramero.vwechat.V1");
					vintent.putExtra("type", 2);
					LocalBroadcastManager.getInstance(AddressMainActivity.this).sendBroadcast(vintent);
				}
			}
        }

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child result with RESULT_OK triggers the update
		// broadcast.
		if (resultCode == RESULT_OK) {
			sendUpdateBroadcast();
		}
	}

	/**
	 * The broadcast is local, so it reaches only receivers registered with LocalBroadcastManager
	 * in this process. It carries type 258 and the application's package name.
	 */
	private void sendUpdateBroadcast() {
		Intent intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("packageName", VWeChatApplication.getApplication().getPackageName());
		intent.putExtra("type", 258);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_main);

		receiver = new Broad();
		weixinService = new WeixinService(this);
		// The receiver is registered with the context rather than with LocalBroadcastManager, so
		// senders must use sendBroadcast. On API 33 and above, RECEIVER_NOT_EXPORTED limits
		// delivery to this app's own broadcasts.
		filter = new IntentFilter("com.bramero.voipapp9");
		filter.addAction("com.bramero.vwechat.V2");
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		cache = ACache.get(this);
		SharedPreferences prefs = getSharedPreferences("OFFLINE_INFO", MODE_PRIVATE);
		offline = prefs.getBoolean("isOffline",false);
		// initViews must come before startUp.
		initViews();
		startUp();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(receiver);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts, since held-key repeats are ignored. Search mode is
		// closed first, and otherwise type 2 goes out locally on V1. The key is consumed in both
		// cases, so this activity never finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (searchTopLayout.getVisibility() == View.VISIBLE) {
				searchEdit.setText("");
				normalTopLayout.setVisibility(View.VISIBLE);
				searchTopLayout.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent("com.bramero.vwechat.V1");
				intent.putExtra("type", 2);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		((HomeTabHostAcitivity) getParent()).setDrawerLocked(false);
		super.onResume();
	}

	void dismissDownloadDialog() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			// Dismissed and then cancelled, only while the dialog is shown.
			downloadDialog.dismiss();
			downloadDialog.cancel();
		}
	}
}
