/*
 * Shows a small draggable overlay window while a SIP call is active, with the call's running time,
 * and reopens the in-call screen when it is tapped. onCreate builds the window, wires click and
 * drag handling, registers a call listener and may start the timer. A Handler re-posts itself
 * every second to refresh the time text until onDestroy removes its pending messages and detaches
 * the window and listener. The service stops itself once the call manager has no cached call ids
 * left, or after a tap.
 */
package com.belrozo.videobox.sip;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.sip.server.CmmSIPCallItem;
import com.belrozo.videobox.sip.server.CmmSIPCallManager;
import com.belrozo.videobox.sip.server.SIPCallEventListenerUI;
import com.belrozo.videobox.view.sip.SipInCallActivity;

import us.zoom.androidlib.util.OsUtil;
import us.zoom.androidlib.util.TimeUtil;
import us.zoom.androidlib.util.UIUtil;
import us.zoom.videomeetings.R;

public class FloatWindowService extends Service {
   WindowManager.LayoutParams params;
   WindowManager windowManager;
   RelativeLayout toucherLayout;
   int statusBarHeight = -1;
   ImageView imageButton1;
   TextView timeState;
   /**
    * Window size in dp, converted to pixels through UIUtil.dip2px when used.
    */
   private final float WIDTH = 55.0F;
   private final float HEIGHT = 80.0F;
   private static final String TAG = "FloatWindowService";

   private SIPCallEventListenerUI.ISIPCallEventListener mOnSipCallEventListener=new SIPCallEventListenerUI.SimpleSIPCallEventListener(){

      @Override
      public void OnCallStatusUpdate(String callID, int status) {
         // 通话中、保持、重连等状态时开始刷新通话时长
         if(status==27||status==30||
                 status==31||status==28||
                 status==26){
            // Each matching status update posts one more delayed refresh, which then keeps
            // re-posting itself from handleMessage.
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CALL_TIME, 1000);
         }
      }

      @Override
      public void OnCallTerminate(String callID,int errorCode){
         super.OnCallTerminate(callID,errorCode);
         CmmSIPCallManager callManager=CmmSIPCallManager.getInstance();
         // Only stops once no call ids remain cached, so ending one of several calls keeps the
         // window open.
         if(callManager.getSipIdCountInCache()<=0){
            FloatWindowService.this.stopSelf();
         }
      }
   };

   private static final int MSG_REFRESH_CALL_TIME = 1;
   private Handler mHandler=new Handler(){
      @Override
      public void handleMessage(Message msg) {
         if(msg.what==MSG_REFRESH_CALL_TIME){
            // Reads the elapsed time of whichever call is current at each tick, so the display
            // follows a switch of current call.
            long time= CmmSIPCallManager.getInstance().getCallElapsedTime(CmmSIPCallManager.getInstance().getCurrentCallID());
            if(time>0){
               String text= TimeUtil.formateDuration(time);
               timeState.setText(text);
            }else{
               // A zero or negative elapsed time clears the text instead of showing a duration.
               timeState.setText("");
            }
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CALL_TIME, 1000);
         }
      }
   };

   @Override
   public IBinder onBind(Intent intent){

      return null;
   }
   private void createToucher(){
      //赋值WindowManager&LayoutParam.
      params = new WindowManager.LayoutParams();
      // The overlay window type depends on API level: TYPE_APPLICATION_OVERLAY from Android O on,
      // TYPE_SYSTEM_ALERT before it.
      windowManager = (WindowManager)getApplication().getSystemService(getApplication().WINDOW_SERVICE);
      //设置type.系统提示型窗口，一般都在应用程序窗口之上.
      if(OsUtil.isAtLeastO()){

         params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      }else {
         params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
      }
      //设置效果为背景透明.
      params.format = PixelFormat.RGBA_8888;
      //设置flags.不可聚焦及不可使用按钮对悬浮窗进行操控.
      params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      //设置窗口初始停靠位置.
      params.gravity = Gravity.LEFT | Gravity.TOP;
      params.x = 0;
      params.y = 0;
      //设置悬浮窗口长宽数据.
      params.width = UIUtil.dip2px(VideoBoxApplication.getInstance(), WIDTH);
      params.height = UIUtil.dip2px(VideoBoxApplication.getInstance(), HEIGHT);

      LayoutInflater inflater = LayoutInflater.from(getApplication());
      //获取浮动窗口视图所在布局.
      toucherLayout = (RelativeLayout) inflater.inflate(R.layout.zm_sip_float_window,null);
      //添加toucherLayout
      windowManager.addView(toucherLayout, params);
      toucherLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
              View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
              .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      //获取状态栏高度.
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      // If the platform dimension is not found, statusBarHeight keeps its -1 default, and the drag
      // offset then adds one pixel instead of removing the bar height.
      if (resourceId > 0) {
         statusBarHeight = getResources().getDimensionPixelSize(resourceId);
      }
      imageButton1 = (ImageView) toucherLayout.findViewById(R.id.imageButton1);
      timeState=(TextView)toucherLayout.findViewById(R.id.time);
      setTextMarquee(timeState);

   }
   private void initTimeState(){
      CmmSIPCallManager callManager=CmmSIPCallManager.getInstance();
      String callID=callManager.getCurrentCallID();
      CmmSIPCallItem callItem = callManager.getCallItemByCallID(callID);
      // The timer starts at once only if the current call is in call, on hold or accepted;
      // otherwise it waits for a matching OnCallStatusUpdate.
      if (callItem!=null&& (callManager.isInCall(callItem) || callManager.isInHold(callItem) || callManager.isAccepted(callItem))) {
         mHandler.sendEmptyMessage(MSG_REFRESH_CALL_TIME);
      }
   }
   @Override
   public void onCreate() {
      super.onCreate();

      createToucher();
   //设置监听浮动窗口的触摸移动.
      toucherLayout.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            SipInCallActivity.returnToSip(FloatWindowService.this);
            FloatWindowService.this.stopSelf();
         }
      });
      toucherLayout.setOnTouchListener(new View.OnTouchListener() {
         int lastX, lastY;
         private long startTime = 0;
         private long endTime = 0;
         private boolean isclick;

         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // DOWN returns false so the click listener still sees the gesture; only a MOVE or a
            // long press consumes it.
            if(event.getAction()==MotionEvent.ACTION_DOWN) {
               isclick = false;
               startTime = System.currentTimeMillis();
               lastX = (int) event.getRawX();
               lastY = (int) event.getRawY();

            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
               isclick = true;
               // Centres the window on the finger by subtracting half the size; e.g. rawX 500 at
               // density 2 gives 500 minus about 55px, so x is about 445.
               params.x = (int) event.getRawX() - UIUtil.dip2px(
                       VideoBoxApplication.getInstance(), WIDTH/2);
               // rawY is measured from the screen top, so the status bar height is subtracted as
               // well as half the window height.
               params.y = (int) event.getRawY() - UIUtil.dip2px(VideoBoxApplication.getInstance(), HEIGHT/2) - statusBarHeight;
               windowManager.updateViewLayout(toucherLayout, params);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
               endTime = System.currentTimeMillis();
               long intervalMillionSecond = endTime - startTime;
               // A press longer than 100 ms is consumed and does not reach onClick, so it counts
               // as a drag; a quicker tap, e.g. 80 ms, returns false and opens the call screen.
               if(intervalMillionSecond > 100) {
                  isclick = true;
               } else {
                  isclick = false;
               }
            }
            return isclick;
         }
      });
      CmmSIPCallManager.getInstance().addListener(mOnSipCallEventListener);
      initTimeState();
   }

   @Override
   public void onDestroy() {
      // imageButton1 is assigned only after addView has run in createToucher, so it is used to
      // decide whether there is a view to remove.
      if(imageButton1 != null) {
         windowManager.removeView(toucherLayout);
      }
      CmmSIPCallManager.getInstance().removeListener(mOnSipCallEventListener);
      mHandler.removeMessages(MSG_REFRESH_CALL_TIME);
      super.onDestroy();
   }


   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
   super.onStartCommand(intent, flags, startId);
      // After the process is killed the system does not recreate this service.
      return START_NOT_STICKY;
   }

   public void setTextMarquee(TextView tv)
   {
      if (tv != null)
      {
         // A marquee scrolls only on a single-line view that is selected, so all three settings
         // are needed for long time text to move.
         tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
         tv.setSingleLine(true);
         tv.setSelected(true);
         tv.setFocusable(true);
         tv.setFocusableInTouchMode(true);
      }
   }
}
