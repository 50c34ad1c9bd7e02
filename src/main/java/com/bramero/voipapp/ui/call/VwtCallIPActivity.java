/*
 * Places an outgoing audio or video call from the "phone" extra through CallApi and shows the
 * in-call screen with mute, speaker, hang-up and a DTMF keypad. Progress arrives as local
 * "STATUS_CHANGED" broadcasts. On status 4 the activity registers extra call receivers and starts
 * a one-second tick thread that updates the timer, updates the remaining-minutes banner, and
 * raises limit warnings through DailHandler. On status 0 it reports the call's seconds, adds them
 * to URLConstant.duration and finishes. A floating window kept in the static ImsUtils fields
 * appears when the user presses Home and is removed on resume, destroy or call end. Incoming phone
 * calls are ended while this screen is alive.
 */
package com.bramero.voipapp.ui.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallLog;
import com.huawei.rcs.call.CallLogApi;
import com.huawei.rcs.call.CallSession;
import com.bramero.voipapp.R;
import com.bramero.voipapp.VoipApplication;
import com.bramero.voipapp.util.DtmfSound;
import com.bramero.voipapp.util.URLConstant;
import com.bramero.voipapp.util.UrlConnection;
import com.bramero.voipapp.util.photoUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one outgoing IP call for its whole life. callSession, time and isTalking tie together the
 * click listeners, broadcast receivers, tick thread and handler.
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class VwtCallIPActivity extends Activity implements OnClickListener {

	// Dialled number after "+86" and URLConstant.postfix are stripped in init; it is null or empty
	// only when the activity finishes at once.
	private String phone;
	// Copy of phone with any remaining "+86" removed, passed to CallDailActivity.dialNumber.
	private String phones;

	private boolean isCall;

	WindowManager.LayoutParams wmParams;
	private AlertDialog alertDialog;
	private TextView detail_name, detail_bumen, org_second;
	private ImageView touxiang, jingyin, yangsheng, stop;
	private ImageView stop2, xshp, ychp;

	// Seconds of connected talk. It is reported by commitDuration and added to
	// URLConstant.duration when the call ends.
	private int time = 0;
	// Advances in step with time. It is the value shown in the call timer text.
	private int timecount = 0;
	private DailHandler handler;
	private Timer timer;
	private TextView hujiao_text;
	private boolean isVideoCall;
	private DtmfSound dtmfSoundPlay;
	// Session from initiateAudioCall/initiateVideoCall. Broadcast receivers compare incoming
	// sessions against it to ignore other calls.
	CallSession callSession = null;

	private LinearLayout btmlay1, btmlay2;
	private LinearLayout warntop;
	private TextView warntxt;

	TelephonyManager mTelephonyManager;
	String userName = "";
	// Shows the floating return window when the system closes dialogs because Home was pressed or
	// held, but only if no such window already exists.
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// home key处理点
					if (ImsUtils.showDialg == null) {
						createFloatView();
					}
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// long home key处理点
					if (ImsUtils.showDialg == null) {
						createFloatView();
					}
				}
			}
		}
	};

	// Order matters: init may call finish() when the phone extra is missing, and the isFinishing
	// check stops initEvent and initCall from using a null number.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vwt_call_ip);
		photoUtil.loginStatueJudge(this);
		// Registered with the activity context and unregistered in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		userName = URLConstant.currentUser;
		init();
		if (isFinishing()) {
			return;
		}
		initEvent();
		initCall();
		// Registered before any status can arrive so that both the connect and end transitions
		// reach callStatusChangedReceive.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(callStatusChangedReceive,
						new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));// 通话状态改变
		initAutoshutTel();
		initDisplay();
	}

	private void initCall() {
		initCall_audioVideo();
		System.out.println("initCall_audioVideo");
	}

	// 发起呼叫
	private void initCall_audioVideo() {
		// A non-zero error code from CallApi means the call could not be placed. A long toast is
		// shown and the activity closes after 3000 ms, which gives the toast time to be read.
		phones = new String(phone);
		// The plus sign is escaped because replaceAll treats its first argument as a regular
		// expression.
		phones = phones.replaceAll("\\+86", "");
		System.out.println("ttt==" + phones);
		if (isVideoCall) {
			callSession = CallApi.initiateVideoCall(CallDailActivity.dialNumber(phones));
		} else {
			callSession = CallApi.initiateAudioCall(CallDailActivity.dialNumber(phones));
		}
		if (callSession.getErrCode() != 0) {
			Toast.makeText(getApplicationContext(), "网络不通畅，呼叫失败", Toast.LENGTH_LONG)
			.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					VwtCallIPActivity.this.finish();
				}
			}, 3000);
		} 
		
	}

	// 事件
	private void initEvent() {
		// 静音
		jingyin.setOnClickListener(new OnClickListener() {
			// isMute flips on every tap, and the icon follows it. With no prior state, the first
			// tap mutes and the second unmutes.
			@Override
			public void onClick(View v) {
				isMute = !isMute;
				if (isMute) {
					callSession.mute();
					jingyin.setBackgroundResource(R.drawable.icon_mute_pre);
				} else {
					callSession.unMute();
					jingyin.setBackgroundResource(R.drawable.icon_mute);
				}
			}
		});

		// 扬声
		yangsheng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speaker state is read back from AudioManager rather than stored, so the toggle
				// stays right even if something else changed it.
				AudioManager audioManamger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				boolean isSpeaker = false;

				isSpeaker = audioManamger.isSpeakerphoneOn() ? false : true;
				audioManamger.setSpeakerphoneOn(isSpeaker);
				yangsheng
						.setBackgroundResource(isSpeaker ? R.drawable.icon_free_pre
								: R.drawable.icon_free);
			}
		});

		// 挂断
		stop.setOnClickListener(new OnClickListener() {
			// For a failed session this only finishes. Otherwise terminate() is called, and the
			// finish happens later when the status-0 broadcast arrives.
			@Override
			public void onClick(View v) {
				if (callSession != null) {
					if (callSession.getErrCode() != 0) {
						VwtCallIPActivity.this.finish();
					} else {
						callSession.terminate();				
					}
				}
			}
		});
		initHaopanEvent();
	}

	// 号盘事件
	private void initHaopanEvent() {
		// 挂断
		stop2.setOnClickListener(new OnClickListener() {
			// Same hang-up logic as the main stop button, for the keypad layout.
			@Override
			public void onClick(View v) {
				if (callSession != null) {
					if (callSession.getErrCode() != 0) {
						VwtCallIPActivity.this.finish();
					} else {
						callSession.terminate();				
					}
				}
			}
		});

		// Swaps to the keypad layout. ychp swaps back; only one of btmlay1 and btmlay2 is visible
		// at a time.
		xshp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btmlay1.setVisibility(View.GONE);
				btmlay2.setVisibility(View.VISIBLE);
			}
		});

		ychp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btmlay1.setVisibility(View.VISIBLE);
				btmlay2.setVisibility(View.GONE);
			}
		});
	}

	// 创建悬浮窗
	private void createFloatView() {
		// At most one floating view exists, and it lives in static ImsUtils fields. Any old one is
		// removed before a new one is built.
		if (ImsUtils.showDialg != null) {
			ImsUtils.mWindowManager.removeViewImmediate(ImsUtils.showDialg);
			ImsUtils.showDialg = null;
			ImsUtils.mWindowManager = null;
		}
		wmParams = new WindowManager.LayoutParams();
		ImsUtils.mWindowManager = (WindowManager) getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		wmParams.type = 2005;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP;
		WindowManager wm = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full screen width, and only as tall as the
		// inflated layout, pinned to the top.
		wmParams.width = -1;
		wmParams.height = -2;
		LayoutInflater inflater = LayoutInflater.from(this);
		ImsUtils.showDialg = (LinearLayout) inflater.inflate(R.layout.test_th_wait, null);
		// A tap brings the existing instance of this activity to the front. NEW_TASK is needed
		// because the start uses the application context.
		ImsUtils.showDialg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),VwtCallIPActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
					}
				});
		// If addView throws, the error is ignored, and the static showDialg stays set even though
		// nothing is on screen.
		try {
			ImsUtils.mWindowManager.addView(ImsUtils.showDialg, wmParams);
		} catch (Exception e) {

		}
		ImsUtils.showDialg.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Coming back to the foreground removes the floating view. When none exists the call
			// throws, and the catch just clears both static fields.
			ImsUtils.mWindowManager.removeViewImmediate(ImsUtils.showDialg);
			ImsUtils.showDialg = null;
			ImsUtils.mWindowManager = null;
		} catch (Exception e) {
			e.printStackTrace();
			ImsUtils.showDialg = null;
			ImsUtils.mWindowManager = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHomeKeyEventReceiver);
		try {
			ImsUtils.mWindowManager.removeViewImmediate(ImsUtils.showDialg);
			ImsUtils.showDialg = null;
			ImsUtils.mWindowManager = null;
		} catch (Exception e) {
			e.printStackTrace();
			ImsUtils.showDialg = null;
			ImsUtils.mWindowManager = null;
		}

		// isTalking is true only after the call connected, which is when registerReceivers ran. So
		// the six extra receivers are unregistered only in that case.
		if (isTalking) {
			unRegisterReceivers();
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			stopCallTimeTask();
			isTalking = false;
		}
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(callStatusChangedReceive);// 通话状态改变
		// Ends the tick thread's loop at its next one-second wake-up.
		isCall = false;
		// Runs after the call is over, then phone-state listening stops and the stored callee
		// details are cleared.
		handleCallLog();
		if (mTelephonyManager != null) {
			mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		CallUtils.clearIPCallInfo();
	}

	boolean isTalking;

	// Reads the intent extras and binds the views. If "phone" is missing or empty, it finishes and
	// returns before any view field is set.
	private void init() {
		isVideoCall = getIntent()
				.getBooleanExtra("is_video_call", false);
		warntop = (LinearLayout) findViewById(R.id.warntop);
		warntxt = (TextView) findViewById(R.id.warntxt);
		handler = new DailHandler();
		phone = getIntent().getStringExtra("phone");
		if (TextUtils.isEmpty(phone)) {
			finish();
			return;
		}
		// Example: "+8613800000000" followed by the postfix becomes "13800000000".
		phone = phone.replace("+86", "").replace(URLConstant.postfix, "");
		hujiao_text = (TextView) findViewById(R.id.info);
		detail_name = (TextView) findViewById(R.id.detail_name);
		detail_bumen = (TextView) findViewById(R.id.org_first);
		org_second = (TextView) findViewById(R.id.org_second);
		touxiang = (ImageView) findViewById(R.id.detail_touxiang_image);
		jingyin = (ImageView) findViewById(R.id.jingyin);
		yangsheng = (ImageView) findViewById(R.id.yangsheng);
		stop = (ImageView) findViewById(R.id.stop);
		initHaopan();
	}

	// 初始化号盘
	private void initHaopan() {
		btmlay1 = (LinearLayout) findViewById(R.id.btmlay1);
		btmlay2 = (LinearLayout) findViewById(R.id.btmlay2);
		stop2 = (ImageView) findViewById(R.id.stop2);
		xshp = (ImageView) findViewById(R.id.xshp);
		ychp = (ImageView) findViewById(R.id.ychp);
		dtmfSoundPlay = ((VoipApplication) getApplicationContext())
				.getDtmfHandler();
		// Assumes the ids dialNum1 through dialNum9 are consecutive integers, so dialNum1 + i
		// reaches each digit key for i = 0..8. dialNum0, * and # are bound separately.
		for (int i = 0; i < 9; i++) {
			View v = findViewById(R.id.dialNum1 + i);
			v.setOnClickListener(this);
		}
		View v = findViewById(R.id.dialNum0);
		v.setOnClickListener(this);
		findViewById(R.id.dialNumj).setOnClickListener(this);
		findViewById(R.id.dialNumx).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialNum0) {
			dtmfSoundPlay.play(10);
			callSession.sendDtmf("0");
			System.out.println("dtmfzh 0");
		} else if (id == R.id.dialNum1) {
			dtmfSoundPlay.play(1);
			callSession.sendDtmf("1");
		} else if (id == R.id.dialNum2) {
			dtmfSoundPlay.play(2);
			callSession.sendDtmf("2");
		} else if (id == R.id.dialNum3) {
			dtmfSoundPlay.play(3);
			callSession.sendDtmf("3");
		} else if (id == R.id.dialNum4) {
			dtmfSoundPlay.play(4);
			callSession.sendDtmf("4");
		} else if (id == R.id.dialNum5) {
			dtmfSoundPlay.play(5);
			callSession.sendDtmf("5");
		} else if (id == R.id.dialNum6) {
			dtmfSoundPlay.play(6);
			callSession.sendDtmf("6");
		} else if (id == R.id.dialNum7) {
			dtmfSoundPlay.play(7);
			callSession.sendDtmf("7");
		} else if (id == R.id.dialNum8) {
			dtmfSoundPlay.play(8);
			callSession.sendDtmf("8");
		} else if (id == R.id.dialNum9) {
			dtmfSoundPlay.play(9);
			callSession.sendDtmf("9");
		} else if (id == R.id.dialNumx) {
			dtmfSoundPlay.play(11);
			callSession.sendDtmf("*");
		} else if (id == R.id.dialNumj) {
			dtmfSoundPlay.play(12);
			callSession.sendDtmf("#");
		}
	}

	static boolean isTen = false, isZero = false, isminustwo = false;

	// 通话计时，并在剩余时长不足时发出提醒
	private void todo() {
		isminustwo = false;
		isZero = false;
		isTen = false;
		warntop.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					// Example with freetimePerMonth 6000 and duration 5000: the ten-minute warning
					// (arg1 11) fires at time 400, the zero warning (12) at 1000, and at 1120 the
					// hang-up message (13) is sent and the loop ends.
					while (isCall) {
						Thread.sleep(1000);
						Message mess = new Message();
						mess.what = 0;
						time = time + 1;
						timecount = timecount + 1;
						mess.arg1 = time;
						mess.arg2 = timecount;

						// UI work is posted to DailHandler because this code runs off the main
						// thread.
						handler.sendMessage(mess);

						System.out.println("ttt_000");
						if ((URLConstant.duration + time) + 10 * 60 >= URLConstant.freetimePerMonth
								&& !isTen) {
							System.out.println("ttt_isten");
							Message messten = new Message();
							messten.what = 1;
							messten.arg1 = 11;
							handler.sendMessage(messten);
							isTen = true;
						}

						if ((URLConstant.duration + time) >= URLConstant.freetimePerMonth
								&& !isZero) {
							System.out.println("ttt_isZero");
							Message messzero = new Message();
							messzero.what = 1;
							messzero.arg1 = 12;
							handler.sendMessage(messzero);
							isZero = true;
						}
						if ((URLConstant.duration + time) >= URLConstant.freetimePerMonth + 120) {
							if (!isminustwo) {
								System.out.println("ttt_isminustwo");
								Message messminus2 = new Message();
								messminus2.what = 1;
								messminus2.arg1 = 13;
								handler.sendMessage(messminus2);
								isminustwo = true;
							}
							// Stops the loop once 120 seconds past the allowance are used.
							isCall = false;
						}
					}
					System.out.println("ttt_0001");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// Runs on the main thread. what=0 formats the timer and recolors the remaining-time banner;
	// what=1 shows warnings or hangs up according to arg1.
	class DailHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int minute = msg.arg1 / 60;
				int second = msg.arg1 % 60;
				String min;
				String sec;

				minute = msg.arg1 / 60;
				second = msg.arg1 % 60;

				if (minute >= 10) {
					min = minute + "";
				} else {
					min = "0" + minute;
				}

				if (second >= 10) {
					sec = second + "";
				} else {
					sec = "0" + second;
				}

				// Zero-pads to mm:ss. For example, arg2 125 gives minute2 2 and second2 5, shown
				// as "02:05".
				int minute2 = msg.arg2 / 60;
				int second2 = msg.arg2 % 60;
				String min2;
				String sec2;

				if (minute2 >= 10) {
					min2 = minute2 + "";
				} else {
					min2 = "0" + minute2;
				}
				if (second2 >= 10) {
					sec2 = second2 + "";
				} else {
					sec2 = "0" + second2;
				}
				hujiao_text.setText(min2 + ":" + sec2);

				// Integer division in whole minutes. With freetimePerMonth 6000, duration 1830 and
				// minute 5: 100 - 30 - 5 - 1 = 64, which shows a green banner. Below 50 it turns
				// amber, and below 20 it turns red.
				int resttime = URLConstant.freetimePerMonth / 60
						- URLConstant.duration / 60 - minute - 1;
				warntxt.setText("剩余可用通话时长" + resttime + "分钟");
				if (resttime >= 50) {
					warntop.setBackgroundColor(Color.parseColor("#8bc06e"));
				} else if (resttime >= 20 && resttime < 50) {
					warntop.setBackgroundColor(Color.parseColor("#e5a426"));
				} else if (resttime < 20) {
					warntop.setBackgroundColor(Color.parseColor("#ec3434"));
				}
				break;
			case 1:
				if (msg.arg1 == 11) {
					CallUtils.warningTxt(VwtCallIPActivity.this,"本次您的剩余总时长已不足10分钟，");
					System.out.println("handler warning 10");
				}
				if (msg.arg1 == 12) {
					CallUtils.warningZero(VwtCallIPActivity.this);
					System.out.println("handler warning 0");
				}
				if (msg.arg1 == 13) {
					// Over the limit, the call is ended through the stop button's own listener, so
					// it follows the same terminate path as a user hang-up.
					stop.performClick();
					System.out.println("handler warning -2");
				}
				break;
			}
		}
	}

	private void stopCallTimeTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// Called once on connect. Every receiver added here is removed again in unRegisterReceivers
	// from onDestroy while isTalking is set.
	private void registerReceivers() {
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(callInvitationReciever,
						new IntentFilter("com.huawei.rcs.call.INVITATION"));// 呼叫邀请
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(callStatusChangedReceiver,
						new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));// 通话状态改变
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(callTypeChangeInvitationReceiver,
						new IntentFilter("com.huawei.rcs.call.TYPE_CHANGE_INVITATION"));// 视频通话邀请
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(callTypeChangedReceiver,
						new IntentFilter("com.huawei.rcs.call.TYPE_CHANGED"));
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(callTypeChangeRejectedReceiver,
						new IntentFilter("com.huawei.rcs.call.TYPE_CHANGE_REJECTED"));
		LocalBroadcastManager.getInstance(getApplicationContext())
			.registerReceiver(callQosReportReceiver,
					new IntentFilter("com.huawei.rcs.call.QOS_REPORT"));
	}
	
	// 处理通話log
	private void handleCallLog() {
		// Fetches at most one entry from CallLogApi. For each entry returned, it deletes the
		// system call-log row whose _id equals that entry's database id.
		List<CallLog> abc = CallLogApi.getCallLogList(0, 1);
		if (abc != null && !abc.isEmpty())
			for (CallLog cl : abc) {
				String abcS = cl.getDbId();
				ContentValues content = new ContentValues();
				if (cl.getPeerInfo() != null) {
					if (cl.getPeerInfo().getNumber() != null) {
						content.put("number", cl.getPeerInfo()
								.getNumber()
								.replace("+86", "")
								.replace(URLConstant.postfix, ""));
					}
					if (cl.getPeerInfo().getName() != null) {
						content.put("name", cl.getPeerInfo()
								.getName()
								.replace("+86", "")
								.replace(URLConstant.postfix, ""));
					}
				}
				getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, "_id=?",
						new String[] { "" + abcS });
			}
	}

	private void unRegisterReceivers() {
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(callInvitationReciever);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(callStatusChangedReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(callTypeChangeInvitationReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(callTypeChangedReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(callTypeChangeRejectedReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext())
		.unregisterReceiver(callQosReportReceiver);
	}

	// 处理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a failed session just closes the screen. On a live session it asks for
		// confirmation, and the call is terminated only on the positive button.
		if (keyCode == KeyEvent.KEYCODE_BACK && callSession != null) {
			if (callSession.getErrCode() != 0) {
				VwtCallIPActivity.this.finish();
				return true;
			}
				
			AlertDialog.Builder dl = new AlertDialog.Builder(this);
			dl.setTitle("结束通话么？");
			dl.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (callSession != null)
						callSession.terminate();
					alertDialog.dismiss();
					alertDialog = null;
				}
			});
			dl.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			});
			alertDialog = dl.create();
			alertDialog.show();
		}
		// Every key except volume up and volume down is consumed here, so Back never runs the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	@SuppressLint("NewApi")
	public void notifycall() {
		Intent notificationIntent = new Intent(this, VwtCallIPActivity.class);

		PendingIntent intent = PendingIntent.getActivity(this, 3,
				notificationIntent.putExtra("phone", phone),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// First notifies other components by broadcast (type 3, duration as a decimal string), then
	// reports the seconds to the server off the main thread. The "com.bramero.voipappDuration"
	// broadcast is sent only when the reply parses as JSON with an int "duration".
	public void commitDuration(final int duration) {
		System.out.println("AddressPool commitDuration "
				+ String.format("%d", duration));
		Intent totalIntent3 = new Intent("com.bramero.vwechat.voipFuns");
		totalIntent3.putExtra("type", 3);
		totalIntent3.putExtra("duration", String.format("%d", duration));
		sendBroadcast(totalIntent3);
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Any exception leaves temp empty, which onPostExecute treats as no connection and
				// logs.
				String temp = "";
				try {
					temp = UrlConnection.getUrlNormal("/logonServlet",
							"duration&userName=" + userName + "&duration="
									+ String.format("%d", duration));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return temp;
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || "".equals(result)) {
					System.out.println("AddressPool 网络无法连接");
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int duration = json.getInt("duration");
					System.out.println("AddressPool 用户名：" + userName
							+ ",通话总时长："
							+ String.format("%d", duration));
					Intent intent = new Intent("com.bramero.voipappDuration");
					sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("AddressPool 报文错误");
				}
			}
		}.execute();
	}

	// Called after initCall so that incoming phone calls are rejected for as long as this screen
	// exists. onDestroy stops the listening with LISTEN_NONE.
	private void initAutoshutTel() {
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Only the ringing state is handled. When the reflective ITelephony lookup succeeds,
			// the ring is ended through TelecomManager and a toast names the caller; a
			// SecurityException is only printed.
			case TelephonyManager.CALL_STATE_RINGING:
				ITelephony iTelephony = getITelephony(getApplicationContext());
				if (null != iTelephony) {
					try {
						((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
						Toast.makeText(getApplicationContext(), "IP商务通话中，自动挂断 "+incomingNumber+"的来电!", 3000).show();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	// Gets the hidden getITelephony method by reflection. If the lookup fails, the method stays
	// null, and the invoke throws into the catch, so the result is null.
	private static ITelephony getITelephony(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod;
		getITelephonyMethod = null;
		try {
			getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			getITelephonyMethod.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		ITelephony iTelephony = null;
		try {
			iTelephony = (ITelephony) getITelephonyMethod.invoke(mTelephonyManager, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iTelephony;
	}
	// Fills the callee's name, department, extra department line and photo from CallUtils,
	// skipping any that are null, then shows the remaining minutes before the call connects.
	private void initDisplay() {
		if (CallUtils.getIPCallname() != null) {
			detail_name.setText(CallUtils.getIPCallname());
		}
		if (CallUtils.getIPCalldep() != null) {
			detail_bumen.setText(CallUtils.getIPCalldep());
		}
		if (CallUtils.getIPCalldepext() != null) {
			org_second.setText(CallUtils.getIPCalldepext());
			org_second.setVisibility(View.VISIBLE);
		}
		if (CallUtils.getIPCallbmp() != null) {
			touxiang.setImageBitmap(CallUtils.getIPCallbmp());
		}
		displayRestTime();
	}
	
	// Same formula as the handler's tick with zero elapsed minutes. For example, freetimePerMonth
	// 6000 and duration 1830 give 100 - 30 - 1 = 69.
	private void displayRestTime() {
		warntop.setVisibility(View.VISIBLE);
		int resttime = URLConstant.freetimePerMonth / 60
				- URLConstant.duration / 60 - 1;
		warntxt.setText("剩余可用通话时长" + resttime + "分钟");
		if (resttime >= 50) {
			warntop.setBackgroundColor(Color.parseColor("#8bc06e"));
		} else if (resttime >= 20 && resttime < 50) {
			warntop.setBackgroundColor(Color.parseColor("#e5a426"));
		} else if (resttime < 20) {
			warntop.setBackgroundColor(Color.parseColor("#ec3434"));
		}
	}
	
	
	// Handles only status broadcasts for this activity's own session. Status 4 means connected and
	// status 0 means ended.
	private BroadcastReceiver callStatusChangedReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession callSession = (CallSession) intent
					.getSerializableExtra("call_session");
			if (VwtCallIPActivity.this.callSession.equals(callSession)) {
				int newStatus = intent.getIntExtra("new_status", 0);
				switch (newStatus) {
				case 4:// 通话接通
					if (CallUtils.getIPCallbmp()!=null)
						touxiang.setImageBitmap(CallUtils.getIPCallbmp());
					// The isTalking check makes the connect setup run once, even if status 4 is
					// broadcast again. It is limited to sessions of type 0.
					if (callSession.getType() == 0 && !isTalking) {
						callSessionCalling = CallApi.getForegroudCallSession();
						registerReceivers();
						isTalking = true;
						isCall = true;
						todo();
						notifycall();
					}
					break;
				case 0:// 通话结束
					// Reports this call's seconds first, then adds them to the local total so the
					// next call's remaining time includes them.
					commitDuration(time);
					URLConstant.duration += time;
					try {
						// Removes the floating view before finishing. When none exists, the catch
						// just clears the static fields.
						ImsUtils.mWindowManager.removeViewImmediate(ImsUtils.showDialg);
						ImsUtils.showDialg = null;
						ImsUtils.mWindowManager = null;
					} catch (Exception e) {
						e.printStackTrace();
						ImsUtils.showDialg = null;
						ImsUtils.mWindowManager = null;
					}
					VwtCallIPActivity.this.finish();
					break;
				}
			}
		}
	};

	// 视频共享邀请
	private CallSession videoShareCallsession = null;
	// Only ever set to false here, so the termination toast below is not shown.
	private boolean isVideoShareCaller = false;// 是否为视频共享发起方

	CallSession callSessionCalling = null;// 获取的前台通话

	// Keeps the last invited session from the invitation broadcast, and the second status receiver
	// compares against it by reference.
	private BroadcastReceiver callInvitationReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("callinvite==doubi32");
			videoShareCallsession = (CallSession) intent
					.getSerializableExtra("call_session");
			if (videoShareCallsession != null
					&& 2 == videoShareCallsession.getType()) {
				isVideoShareCaller = false;
			}
		}
	};

	// A session that is the same object as videoShareCallsession only produces toasts. This
	// activity's own session finishes the screen on status 0.
	private BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession callSession = (CallSession) intent
					.getSerializableExtra("call_session");
			if (callSession == videoShareCallsession) {
				int newStatus = intent.getIntExtra("new_status", 0);
				switch (newStatus) {
				case 0:
					if (isVideoShareCaller) {
						Toast.makeText(getApplicationContext(),
								"Video Share Seesion is terminated",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					Toast.makeText(getApplicationContext(),
							"Video Share Seesion is Alerting",
							Toast.LENGTH_LONG).show();
					break;
				}
				return;
			} else if (VwtCallIPActivity.this.callSession.equals(callSession)) {
				int newStatus = intent.getIntExtra("new_status", 0);
				switch (newStatus) {
				case 0:
					VwtCallIPActivity.this.finish();
					break;
				}
				return;
			}
		}
	};
	// When the peer asks to add video to this call, it shows an accept or reject dialog that calls
	// acceptAddVideo or rejectAddVideo and then clears alertDialog.
	private BroadcastReceiver callTypeChangeInvitationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession callSession = (CallSession) intent
					.getSerializableExtra("call_session");
			if (VwtCallIPActivity.this.callSession.equals(callSession)) {
				AlertDialog.Builder dl = new AlertDialog.Builder(
						VwtCallIPActivity.this);
				dl.setTitle("Add Video Invitation");
				dl.setMessage("The other party is inviting a video call, accept or not?");
				dl.setPositiveButton("Accept",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								VwtCallIPActivity.this.callSession
										.acceptAddVideo();
								alertDialog.dismiss();
								alertDialog = null;
							}
						});
				dl.setNegativeButton("Reject",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								VwtCallIPActivity.this.callSession
										.rejectAddVideo();
								alertDialog.dismiss();
								alertDialog = null;
							}
						});
				alertDialog = dl.create();
				alertDialog.show();
			}
		}
	};
	private BroadcastReceiver callTypeChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession callSession = (CallSession) intent
					.getSerializableExtra("call_session");
			if (VwtCallIPActivity.this.callSession.equals(callSession)) {
				int callType = intent.getIntExtra("new_type", -1);
				if (1 == callType) {

				}
			}
		}
	};

	// Mute state owned by the jingyin click listener. It starts unmuted for each new activity.
	private boolean isMute = false;

	private BroadcastReceiver callTypeChangeRejectedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession callSession = (CallSession) intent
					.getSerializableExtra("call_session");
			if (VwtCallIPActivity.this.callSession.equals(callSession)) {
				Toast.makeText(getApplicationContext(),
						"You invitation is rejected", Toast.LENGTH_LONG).show();
			}

		}
	};
	
	
	// "call_qos" defaults to 1 when absent. Only value 2 produces a toast.
	private BroadcastReceiver callQosReportReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession callSession = (CallSession) intent
					.getSerializableExtra("call_session");
			if (VwtCallIPActivity.this.callSession.equals(callSession)) {
				int callQoS = intent.getIntExtra("call_qos", 1);
				switch (callQoS) {
				case 2:// 网络质量差
					Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
					break;
				}
			}

		}
	};
}
