/*
 * Receives system broadcasts and, for call broadcasts, registers one shared call-state listener
 * that looks up the ringing number in the local contact store and shows a draggable floating card
 * with that contact's details. Boot completion starts the app's launch activity, while unlock, SMS
 * and keepalive broadcasts are only logged. onReceive stores the context and window manager on the
 * receiver instance, and the inner listener reads them through the receiver that created it. The
 * listener is static and built once, so it keeps the first such receiver's context and window
 * manager. getView builds the card, ringing adds it, and closeWindowView removes it on idle,
 * off-hook, any other state, or a tap on its third row.
 */
package com.bramero.vwechat.phonestate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.db.StringUtil;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.service.MenberService;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.theother.GetBitmapTask;
import com.rennodor.utils.ImageUtils;
import com.bramero.vwechat.view.Util;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/**
 * 电话状态监听广播接收者
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	/* 手机通话状态监听 */
	public static PhoneListener pl;

	/**
	 * Set only by call broadcasts other than an outgoing call; when ringing, the listener fetches
	 * it itself if it is still null.
	 */
	private WindowManager wm;
	/**
	 * Saved on every call broadcast so the listener can reach system services, the database
	 * services and the layout inflater.
	 */
	private Context context;
	WeixinService service = new WeixinService();
	MenberService menberService = new MenberService();

	@Override
	public void onReceive(final Context context, Intent intent) {
		/**** 开机自启的广播处理 ****/
		// 打开屏幕
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			System.out.println("zhflag USER_PRESENT");
		}
		// 短信
		else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			System.out.println("zhflag SMS_RECEIVED");
		}
		// 保活唤醒
		else if (intent.getAction().equals("com.bramero.vwechat.keepalive")) {
			System.out.println("zhflag keepalive");
		}
		// 启动
		else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			System.out.println("zhflag BOOT_COMPLETED");
			Intent i = context.getPackageManager().getLaunchIntentForPackage("com.bramero.vwechat");
			// A receiver has no activity task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			this.context = context;
			/** 拨打电话的电话号 */
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				System.out.println("1234567890-1234567890");
			} else/** 来电获取WindowManager对象 */
			{
				System.out.println("1234567890-1234567890");
				wm = (WindowManager) context.getSystemService("window");
			}
			/** 实例化手机通话状态监听实例 */
			if (pl == null) {
				/** 获取电信服务 */
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				// Created only while pl is null; because the field is static, later broadcasts
				// reuse the listener already registered with tm.listen instead of registering a
				// second one.
				pl = new PhoneListener();
				/** 手机通话状态监听 */
				tm.listen(pl, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	/**
	 * Writes content on a background thread to a fixed file under a log folder on external
	 * storage. Any earlier file is deleted first, so the append-mode writer starts from an empty
	 * file. Exceptions are swallowed and the task always returns null.
	 */
	void writeNeedFile(final String content) {
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					String myFile = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					File logDir = new File(myFile + "/v-crash-log/");
					File fileInfo = new File(myFile + "/v-crash-log/",
							"A_incomingCallInfo.txt");
					if (!logDir.exists()) {
						logDir.mkdirs();
					}
					if (fileInfo.exists()) {
						fileInfo.delete();
					}

					FileWriter fw = new FileWriter(fileInfo, true);
					fw.write(content);
					fw.close();
				} catch (Exception e) {
				}
				return null;
			}
		}.execute();
	}

	/**
	 * 内部电话监听
	 */
	public class PhoneListener extends PhoneStateListener {
		/**
		 * Contact details copied from the matched record while ringing; getView reads them, so
		 * they must be set before it runs.
		 */
		private String name;
		private String number;
		private String partName;
		private String duty = "";
		private String imgPath = "";
		/**
		 * Result of LoginUtil.getRuleInfo; the value 3 hides the enterprise, duty and department
		 * lines on the card.
		 */
		private int showState = 0;
		/**
		 * 声明自定义视图，用于显示
		 */
		private View view;

		private LayoutParams wmParams;

		/**
		 * Touch point inside the card at the press, while x and y hold the latest raw screen
		 * position; updateViewPosition combines the two.
		 */
		private float mTouchStartX;
		private float mTouchStartY;
		private float x;
		private float y;

		/** 初始化布局 */
		public void getView() {
			// Detaches any card still on screen before building a new one, so repeated rings never
			// leave two cards attached.
			if (view != null) {
				if (view.getParent() != null) {
					wm.removeView(view);
				}
				view = null;
			}

			wmParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.TYPE_APPLICATION,
					LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSPARENT);
			// These assignments overwrite the type and flags given to the constructor, so only
			// TYPE_TOAST and FLAG_NOT_FOCUSABLE take effect.
			wmParams.type = LayoutParams.TYPE_TOAST; // 设置窗口类型
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE; // 设置效果
			wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP; // 默认顶部居中显示
			wmParams.y = 20; // 距离顶部
			wmParams.width = LayoutParams.WRAP_CONTENT;
			wmParams.height = LayoutParams.WRAP_CONTENT;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ACache mcache = ACache.get(VWeChatApplication.getInstance()
					.getApplicationContext());
			// The skin is stored per login under a key ending in _TP_SKIN; a missing value falls
			// back to "0", the first template.
			String currentChoice = mcache.getAsString(LoginUtil.getLN()
					+ "_TP_SKIN");
			if (StringUtil.isEmpty(currentChoice)) {
				currentChoice = "0";
			}

			if ("0".equals(currentChoice)) {
				view = inflater.inflate(R.layout.window_template1, null);
			} else if ("1".equals(currentChoice)) {
				view = inflater.inflate(R.layout.window_template2, null);
			} else if ("2".equals(currentChoice)) {
				view = inflater.inflate(R.layout.window_template3, null);
			}
			TextView concat_name = (TextView) view
					.findViewById(R.id.concat_name);
			TextView concat_org = (TextView) view
					.findViewById(R.id.concat_org);
			TextView concat_duty = (TextView) view
					.findViewById(R.id.concat_duty);
			ImageView concat_img = (ImageView) view
					.findViewById(R.id.concat_img);
			LinearLayout ll_line3 = (LinearLayout) view
					.findViewById(R.id.ll_lin3);

			TextView concat_qiye = (TextView) view
					.findViewById(R.id.concat_qiye);
			// The first member of enterprise 1 supplies the company line; an empty list leaves the
			// template's own text.
			List<WeixinInfo> qiye = service
					.getEntiByEnterId(1, context);
			if (qiye.size() > 0) {
				concat_qiye.setText(qiye.get(0).getMemberName());
			}
			ImageView concat_icon = (ImageView) view
					.findViewById(R.id.concat_icon);
			String path = LoginUtil.getCorpLogo();
			File file = new File(path);
			// A zero-length logo file is deleted, so the check below falls back to the default
			// icon instead of decoding an empty file.
			if (file.exists() && file.length() == 0) {
				file.delete();
			}
			if (!StringUtil.isEmpty(path) && new File(path).exists()) {
				Bitmap bm = ImageUtils.getSDCardImg(path);
				concat_icon.setImageBitmap(bm);
			} else {
				concat_icon.setBackgroundResource(R.drawable.icon_v);
			}

			// 关闭offwindow
			ll_line3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeWindowView();
				}
			});

			// The default picture is set in both branches; when an avatar path exists, a
			// GetBitmapTask is also created with that path and number for the same image view.
			if (imgPath != null && !"".equals(imgPath)) {
				Util.SetDefaultPic(context, number, concat_img);
				new GetBitmapTask(context, concat_img, imgPath, "0",
						number);
			} else {
				Util.SetDefaultPic(context, number, concat_img);
			}

			concat_name.setText(name);
			concat_org.setText(partName);
			if ("".equals(duty)) {
				concat_duty.setVisibility(View.INVISIBLE);
			} else {
				concat_duty.setVisibility(View.VISIBLE);
				concat_duty.setText(duty);
			}

			if (showState == 3) {
				concat_qiye.setVisibility(View.INVISIBLE);
				concat_duty.setVisibility(View.INVISIBLE);
				concat_org.setVisibility(View.INVISIBLE);
			}

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 获取相对屏幕的坐标，即以屏幕左上角为原点
					x = event.getRawX();
					y = event.getRawY() - 25; // 25是系统状态栏的高度

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						updateViewPosition();
						break;
					case MotionEvent.ACTION_UP:
						float upX = event.getX();
						// A release less than 10 pixels across from the press is treated as a tap
						// and leaves the card where it is; a longer move also updates the position
						// and resets the start offsets.
						if (Math.abs(mTouchStartX - upX) < 10) {
						} else {
							updateViewPosition();
							mTouchStartX = mTouchStartY = 0;
						}
					default:
						break;
					}
					// Returning true consumes every event, so the card keeps receiving the move
					// and up events of the gesture.
					return true;
				}
			});
		}

		/**
		 * 更新浮窗的位置
		 */
		private void updateViewPosition() {
			// 触点偏移
			wmParams.x = (int) (x - mTouchStartX);
			// Example: pressed at (30, 40) inside the card, finger at raw (200, 300) gives y =
			// 275, so the params become x = 170, y = 235; with CENTER_HORIZONTAL, x shifts the
			// card from the centred position.
			wmParams.y = (int) (y - mTouchStartY);

			if (view != null) {
				wm.updateViewLayout(view, wmParams);
			}
		}

		/**
		 * 来电时查找联系人并弹出来电浮窗，其它状态关闭浮窗
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				closeWindowView();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// Returns without calling super, since there is no number to look up.
				if (incomingNumber == null || "".equals(incomingNumber)) {
					return;
				}
				// Drops the first three characters whenever "+86" appears anywhere, e.g.
				// "+8613812345678" becomes "13812345678".
				if (incomingNumber.contains("+86")) {
					incomingNumber = incomingNumber.substring(3,
							incomingNumber.length());
				}
				final String phoneNumber = incomingNumber;
				WeixinInfo weixinInfo = null;
				// 长号码
				if (incomingNumber.length() >= 8) {
					List<WeixinInfo> spList = service
							.getWeixinAdressByNum(incomingNumber,
									context);
					if (spList.size() > 0) {
						weixinInfo = spList.get(0);
					}
					System.out.println("PhoneStateReceiver 长号：" + weixinInfo);
				} else {
					String creatorId = ACache.get(context).getAsString(
							"CLIQUE_ID");
					if (creatorId != null && !"".equals(creatorId)) {
						List<WeixinInfo> spList = service
								.getWeixinAdressByNumByGao(incomingNumber,
										creatorId, context);
						if (spList.size() > 0) {
							weixinInfo = spList.get(0);
						}
					}
				}

				if (weixinInfo != null) {
					System.out.println("PhoneStateReceiver 长号1：" + phoneNumber);
					number = phoneNumber;
					name = weixinInfo.getMemberName();
					imgPath = weixinInfo.getAvatar();
					// Uses the full department name after stripPrefixBeforeSlash, and falls back
					// to the short department name when that is empty.
					String partNameStr = PinYinUtils.stripPrefixBeforeSlash(weixinInfo
							.getPartFullName());
					if (StringUtil.isEmpty(partNameStr)) {
						partNameStr = weixinInfo.getPartName();
					}
					partName = partNameStr;
					duty = weixinInfo.getDuty();

					showState = LoginUtil.getRuleInfo(LoginUtil.getCorpID(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);

					// Runs before the null check below; getView touches wm only when a previous
					// card is still attached.
					getView();
					System.out.println("PhoneStateReceiver wm：" + String.valueOf(wm));
					if (wm == null) {
						wm = (WindowManager) context.getSystemService("window");
					}
					if (wm != null) {
						try {
							// Blocks the thread delivering this callback for 1.5 seconds before
							// the card is added.
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						String islaidian = null;
						islaidian = ACache.get(
								VWeChatApplication.getInstance()
										.getApplicationContext())
								.getAsString("userNamelaidian");

						// The card is added when the userNamelaidian flag is missing or exactly
						// "true"; any other value suppresses it. closeWindowView applies the same
						// rule when removing it.
						if (islaidian != null) {
							if (islaidian.equals("true")) {
								wm.addView(view, wmParams);
								System.out.println("PhoneStateReceiver wm：弹1");
							}
						} else {
							wm.addView(view, wmParams);
							System.out.println("PhoneStateReceiver wm：弹2");
						}
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				closeWindowView();
				break;
			default:
				closeWindowView();
				break;
			}
			// The parent callback runs after handling, for every state except an empty ringing
			// number.
			super.onCallStateChanged(state, incomingNumber);
		}

		/**
		 * 关闭窗口
		 */
		void closeWindowView() {
			// view is cleared only after a removal, so while the flag suppresses removal the
			// reference stays and a later getView detaches the card if it is attached.
			if (view != null) {
				String islaidian = null;
				islaidian = ACache.get(
						VWeChatApplication.getInstance().getApplicationContext())
						.getAsString("userNamelaidian");
				if (islaidian != null) {
					if (islaidian.equals("true")) {
						wm.removeView(view);
						view = null;
					}
				} else {
					wm.removeView(view);
					view = null;
				}
			}
		}
	}
}
