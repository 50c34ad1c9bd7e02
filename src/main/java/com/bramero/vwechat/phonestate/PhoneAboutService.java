/*
 * Shows a floating caller card over other apps when a call rings or goes off-hook, filled from the
 * enterprise address book. PhoneStateReceiver reacts to call broadcasts and stores the
 * WindowManager in a static field. While no listener exists, it also creates a PhoneListener and
 * registers it with TelephonyManager for call-state changes. The listener normalizes the number,
 * picks a lookup by length and prefix, and checks a cached permission flag. It then inflates one
 * of three templates and adds it as an overlay window, while idle or unknown states remove it. The
 * popup view and WindowManager are static, so at most one card is tracked at a time, and
 * popupEnabled gates the receiver.
 */
package com.bramero.vwechat.phonestate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.model.ReserveField;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhoneAboutService extends JobIntentService {

    /**
     * Queues the intent on this JobIntentService with the class hash code as the job id, so every
     * enqueue shares one id.
     */
    public static void enqueueCallJob(Context context, Intent intent) {
        enqueueWork(context, PhoneAboutService.class, PhoneAboutService.class.hashCode(), intent);
    }

    /**
     * Set by PhoneStateReceiver on each matching broadcast. Every add, remove and update of the
     * popup goes through it, so it must be set before the listener reacts.
     */
    private static WindowManager windowManager;

    /**
     * Kept so that repeated broadcasts reuse one listener instead of registering another with
     * TelephonyManager.
     */
    public static PhoneListener phoneListener;

    /**
     * Checked first by PhoneStateReceiver. PhoneStateManager sets it true in enablePopup and false
     * when disabling or unregistering.
     */
    public static boolean popupEnabled = true;

    @Override
    protected void onHandleWork(Intent intent) {

    }

    /**
     * Call-state listener that owns the popup card. It resolves the number to a contact, builds
     * the overlay window and handles tapping and dragging. The state it reads (ruleType,
     * layoutParams, the view fields) is filled in a fixed order by handleIncomingCall and
     * showPopup.
     */
    public static class PhoneListener extends PhoneStateListener {
        Context context;
        WeixinService weixinService;
        /**
         * Static, so it is shared by every listener instance; null means no popup is attached to
         * the window manager.
         */
        private static View popupView;

        TextView nameText, orgText, corpText, dutyText;
        ImageView avatarImage, iconImage;
        LinearLayout popupContainer;
        /**
         * Refilled by buildReserveFilter from the JSON stored for a member, and cleared at the
         * start of each build.
         */
        List reserveFields = new ArrayList();
        /**
         * Set from LoginUtil.getRuleInfo just before showPopup, which hides the company, duty and
         * org lines when it equals 3.
         */
        private int ruleType = 0;
        private int displayMode = 1;
        ACache cache;
        /**
         * Drag state: downX/downY hold the touch offset inside the card at press time, and
         * rawX/rawY the latest screen position. The window offset is computed from both.
         */
        private float downY, downX, rawY, rawX;
        private WindowManager.LayoutParams layoutParams;
        private final Handler handler = new Handler();
        // Re-adds the shown popup once, 3 seconds later, to bring it back on top
        Runnable hideRunnable = new Runnable() {
            // Lives as long as the listener and only ever grows, so across all popups shown by one
            // listener the re-add happens once.
            int attempts = 0;

            @Override
            public void run() {
                // Any failure, for example the card having been dismissed so popupView is null, is
                // caught here and only printed.
                try {
                    if (popupView.isShown() && attempts < 1) {
                        attempts++;
                        windowManager.removeViewImmediate(popupView);
                        windowManager.addView(popupView, layoutParams);
                        // Reschedules itself; the attempts check makes the second run do nothing.
                        handler.postDelayed(this, 3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Needs a Context for shared preferences, the cache and system services; the receiver
         * passes the one from its broadcast.
         */
        public PhoneListener(Context context) {
            this.context = context;
            weixinService = new WeixinService();
            cache = ACache.get(context);
        }

        /**
         * Removes and forgets the card, and does nothing when none is shown, so it can run on
         * every idle or unknown state.
         */
        private void dismissPopup() {
            if (popupView != null) {
                windowManager.removeViewImmediate(popupView);
                popupView = null;
            }
        }

        /**
         * Builds an extra SQL condition that matches the number against the member's custom
         * landline fields. Fields come from the CUSTOM_FIELD preferences as a JSON array stored
         * under memberId. Only entries whose reserve name equals one of two fixed labels count,
         * each giving inputName like '%number' (a suffix match), joined with or. Example: matching
         * fields f1 and f2 with number 5551234 give and (f1 like '%5551234' or f2 like
         * '%5551234'). Returns an empty string when nothing is stored or nothing matches.
         */
        private String buildReserveFilter(String phoneNumber, String memberId) {
            String filterCondition = "";
            reserveFields.clear();
            SharedPreferences sharedPrefs = context.getSharedPreferences("CUSTOM_FIELD", 0);
            String reserveJson = sharedPrefs.getString(memberId, "");
            if (StringUtils.isNotEmpty(reserveJson)) {
                try {
                    // A parse failure jumps to the empty catch below while the condition is still
                    // empty, so the method then returns an empty string.
                    reserveFields.addAll(JSON.parseArray(reserveJson, ReserveField.class));
                    if (reserveFields.size() > 0) {
                        // Quotes are doubled so the number stays inside the SQL literal
                        String escapedNumber = phoneNumber.replace("'", "''");
                        Iterator iter = reserveFields.iterator();
                        while (iter.hasNext()) {
                            ReserveField reserveField = (ReserveField) iter.next();
                            if ("固话".equals(reserveField.getReserveName()) || "固定电话".equals(reserveField.getReserveName())) {
                                if (StringUtils.isEmpty(filterCondition)) {
                                    filterCondition += (reserveField.getInputName() + " like '%" + escapedNumber + "'");
                                } else {
                                    filterCondition += (" or " + reserveField.getInputName() + " like '%" + escapedNumber + "'");
                                }
                            }
                        }
                        if (StringUtils.isNotEmpty(filterCondition)) {
                            // The leading and means the result is meant to follow another
                            // condition rather than stand alone.
                            filterCondition = "and (" + filterCondition + ")";
                        }
                    }
                } catch (Exception e) {
                }
            }
            return filterCondition;
        }

        /**
         * Picks the card layout from the cached skin value keyed by memberID_TP_SKIN. A missing or
         * non-numeric value counts as 0, and 0, 1 and 2 map to the three window templates. Any
         * other number leaves popupView as it was, and showPopup has just set it to null before
         * calling this.
         */
        private void inflateTemplate(LayoutInflater inflater) {
            String templateStr = cache.getAsString(LoginUtil.getMemberID() + "_TP_SKIN");
            if (StringUtils.isEmpty(templateStr)) {
                templateStr = "0";
            }
            int template = 0;
            try {
                template = Integer.valueOf(templateStr);
            } catch (NumberFormatException e) {
                template = 0;
            }
            if (template == 0) {
                popupView = inflater.inflate(R.layout.window_template1, null);
            } else if (template == 1) {
                popupView = inflater.inflate(R.layout.window_template2, null);
            } else if (template == 2) {
                popupView = inflater.inflate(R.layout.window_template3, null);
            }
        }

        /**
         * API 26 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
         * older releases use TYPE_SYSTEM_ERROR. FLAG_NOT_FOCUSABLE leaves key input to the windows
         * behind the card. The other flags let it show over the lock screen, wake the display and
         * keep it on.
         */
        private void buildLayoutParams() {
            int sdkVersion = Build.VERSION.SDK_INT;
            int layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            if (sdkVersion >= Build.VERSION_CODES.O) {
                layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            // Create layout parameters for popup window
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSPARENT);

            if (sdkVersion >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = layoutType;
            }
            // Anchored at the top center, 20 pixels down; dragging later overwrites both x and y.
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.y = 20;
        }

        /**
         * Reads a cached string flag: missing or "true" allows the popup, and any other value
         * denies it. A denial also removes a card already on screen. Either outcome is written to
         * the log file.
         */
        private boolean checkPopupPermission() {
            String popupEnabled = cache.getAsString("userNamelaidian");
            if (StringUtils.isEmpty(popupEnabled) || "true".equals(popupEnabled)) {
                LogFileUtil.getInstance().writeLog("拥有弹屏权限");
                return true;
            }
            LogFileUtil.getInstance().writeLog("没有弹屏权限");
            if (popupView != null) {
                windowManager.removeViewImmediate(popupView);
                popupView = null;
            }
            return false;
        }

        // Fallback lookup for numbers not found in the address book; always yields null
        private static WeixinInfo queryWeixinInfo(Context context, String phoneNumber) {
            if (phoneNumber == null || phoneNumber.length() == 0) {
                // Invalid phone number
            } else {
                String normalizedNumber = phoneNumber.replace(" ", "").replace("-", "");
            }
            return null;
        }

        /**
         * Normalizes the number, resolves it to one contact and shows the card if allowed. Spaces,
         * dashes and +86 are stripped, so "+86 138-0000-0000" becomes 13800000000. Five or six
         * digits are short numbers looked up within the clique, and are skipped without a clique
         * id. Other numbers starting with 1 use the mobile lookup, and remaining numbers longer
         * than 6 digits use the landline lookup through custom fields. Numbers of 1 to 4 digits
         * not starting with 1 match no branch and return silently. In every branch the first
         * result wins.
         */
        private void handleIncomingCall(String phoneNumber, String memberId, String cliqueId) {
            if (phoneNumber == null) {
                return;
            }
            
            String normalizedNumber = phoneNumber.replace(" ", "").replace("-", "").replace("+86", "");
            String corpName = null;
            WeixinInfo weixinInfo = null;
            boolean isLocal = false;
            
            if (StringUtils.isEmpty(normalizedNumber)) {
                LogFileUtil.getInstance().writeLog("号码为空");
                return;
            }
            
            if (normalizedNumber.contains("+86")) {
                normalizedNumber = normalizedNumber.substring(3);
            }
            
            int numberLength = normalizedNumber.length();
            if (numberLength == 0) {
                return;
            }
            
            EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
            // The company line defaults to the logged-in enterprise name. The mobile and landline
            // branches replace it with the contact's clique only when the fallback lookup returns
            // a contact.
            corpName = enterpriseInfo != null ? enterpriseInfo.getCompanyName() : null;
            
            if (numberLength == 5 || numberLength == 6) {
                LogFileUtil.getInstance().writeLog("当前登陆用户的集团标识.....：" + cliqueId);
                if (StringUtils.isEmpty(cliqueId)) {
                    LogFileUtil.getInstance().writeLog("短号没有集团标识");
                    return;
                }
                
                List<WeixinInfo> weixinInfoList = new ArrayList();
                try {
                    // Lookup errors are only logged; the list stays empty and the fallback lookup
                    // runs instead.
                    weixinInfoList = weixinService.getWeixinAdressByDuanhaoByGao(normalizedNumber, cliqueId, memberId, context);
                } catch (Exception e) {
                    LogFileUtil.getInstance().writeLog("短号查询集团标识出错....：" + e.getMessage());
                }
                
                // A short number never sets isLocal or changes corpName, even when the fallback
                // returns a contact.
                if (weixinInfoList.size() > 0) {
                    weixinInfo = weixinInfoList.get(0);
                } else {
                    weixinInfo = queryWeixinInfo(context, normalizedNumber);
                }
            } else if (normalizedNumber.startsWith("1")) {
                LogFileUtil.getInstance().writeLog("进入长号");
                List<WeixinInfo> weixinInfoList = new ArrayList();
                try {
                    weixinInfoList = weixinService.getWeixinAdressByNumByCorpId(normalizedNumber, memberId, context);
                } catch (Exception e) {
                    LogFileUtil.getInstance().writeLog("长号查询出错....：" + e.getMessage());
                }
                
                if (weixinInfoList.size() > 0) {
                    weixinInfo = weixinInfoList.get(0);
                } else {
                    weixinInfo = queryWeixinInfo(context, normalizedNumber);
                    if (weixinInfo != null) {
                        isLocal = true;
                        corpName = weixinInfo.getClique();
                    }
                }
            } else if (numberLength > 6) {
                LogFileUtil.getInstance().writeLog("进入固话");
                List<WeixinInfo> weixinInfoList = new ArrayList();
                try {
                    // An empty filter means the member has no matching custom landline fields, so
                    // the query is skipped and the fallback runs.
                    String reserveFilter = buildReserveFilter(normalizedNumber, memberId);
                    if (!Nulls.isNullOrEmpty(reserveFilter)) {
                        weixinInfoList = weixinService.getWeixinAdressByNumByGuhua(memberId, buildReserveFilter(normalizedNumber, memberId));
                    }
                } catch (Exception e) {
                    LogFileUtil.getInstance().writeLog("固话查询出错....：" + e.getMessage());
                }
                
                if (weixinInfoList.size() > 0) {
                    weixinInfo = weixinInfoList.get(0);
                } else {
                    weixinInfo = queryWeixinInfo(context, normalizedNumber);
                    if (weixinInfo != null) {
                        isLocal = true;
                        corpName = weixinInfo.getClique();
                    }
                }
            }
            
            // No contact found means no card; any card already shown stays as it is.
            if (weixinInfo == null) {
                return;
            }
            
            // The permission check comes after the lookup, so a denied popup still costs one
            // address-book query.
            if (checkPopupPermission()) {
                LogFileUtil.getInstance().writeLog("准备弹屏");
                // ruleType must be set before showPopup, which reads it to hide fields.
                ruleType = LoginUtil.getRuleInfo(getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);
                showPopup(weixinInfo, normalizedNumber, corpName, isLocal);
            }
        }

        /**
         * Sets the window offset to the latest screen position minus the press offset inside the
         * card. Example: pressed 40 px from the card's left and now at screen x 300 gives x = 260.
         * Before a card exists, only the parameters change.
         */
        private void updateLayoutPosition() {
            layoutParams.x = (int) (rawX - downX);
            layoutParams.y = (int) (rawY - downY);
            if (popupView != null) {
                windowManager.updateViewLayout(popupView, layoutParams);
            }
        }

        /**
         * Returns the clique id from the cache. On a miss it asks WeixinService for the logged-in
         * member and caches that member's clique. If the member lookup returns null, it returns
         * the missing or empty cached value.
         */
        public String getCliqueId() {
            String cliqueId = cache.getAsString("CLIQUE_ID");
            if (StringUtils.isEmpty(cliqueId)) {
                WeixinInfo weixinInfo = weixinService.getMemberInfo(LoginUtil.getMemberID(), context);
                if (weixinInfo != null) {
                    cliqueId = weixinInfo.getClique();
                    cache.put("CLIQUE_ID", cliqueId);
                }
            }
            return cliqueId;
        }

        /**
         * Same cache-then-service pattern as getCliqueId, with the corp id cached under the
         * ENTERPRISE_INFO key.
         */
        public String getCorpId() {
            String corpId = cache.getAsString("ENTERPRISE_INFO");
            if (StringUtils.isEmpty(corpId)) {
                WeixinInfo weixinInfo = weixinService.getMemberInfo(LoginUtil.getMemberID(), context);
                if (weixinInfo != null) {
                    corpId = weixinInfo.getCorpId();
                    cache.put("ENTERPRISE_INFO", corpId);
                }
            }
            return corpId;
        }

        /**
         * Replaces any current card with a new one. Layout params and the template are built
         * first, and the seven views are then looked up by id, so each template must contain all
         * of those ids. The avatar starts as a name-based default and is replaced by the remote
         * image only for non-local contacts that have an avatar URL. After binding, it sends
         * reqLogIntf with "33", adds the card and schedules the 3-second re-add.
         */
        public void showPopup(WeixinInfo weixinInfo, String phoneNumber, String corpName, boolean isLocal) {
            if (popupView != null) {
                windowManager.removeViewImmediate(popupView);
                popupView = null;
            }
            
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            buildLayoutParams();
            inflateTemplate(inflater);
            
            nameText = (TextView) popupView.findViewById(R.id.concat_name);
            orgText = (TextView) popupView.findViewById(R.id.concat_org);
            dutyText = (TextView) popupView.findViewById(R.id.concat_duty);
            avatarImage = (ImageView) popupView.findViewById(R.id.concat_img);
            popupContainer = (LinearLayout) popupView.findViewById(R.id.ll_lin3);
            corpText = (TextView) popupView.findViewById(R.id.concat_qiye);
            iconImage = (ImageView) popupView.findViewById(R.id.concat_icon);
            
            // The corner icon uses the enterprise logo URL when CorpCustomModel has one, otherwise
            // the bundled icon.
            String corpLogoUrl = CorpCustomModel.getInstance().getCorpUrl(LoginUtil.getCorpID());
            if (StringUtils.isNotEmpty(corpLogoUrl)) {
                HeadIconLoader.getInstance().loadImage(corpLogoUrl, iconImage);
            } else {
                iconImage.setBackgroundResource(R.drawable.icon_v);
            }
            
            DefaultHeadUtil.getInstance().showHeadWithName(phoneNumber, weixinInfo.getMemberName(), avatarImage);
            if (!isLocal && StringUtils.isNotEmpty(weixinInfo.getAvatar())) {
                HeadIconLoader.getInstance().loadImage(weixinInfo.getAvatar(), avatarImage);
            }
            
            String memberName = weixinInfo.getMemberName();
            String partFullName = weixinInfo.getPartFullName();
            // Name, org and company lines are set only when the contact has a name; otherwise the
            // template's own text stays.
            if (memberName != null) {
                nameText.setText(memberName);
                orgText.setText(partFullName);
                if (corpName != null) {
                    corpText.setText(corpName);
                }
            }
            
            // INVISIBLE rather than GONE keeps the card's size the same whether or not a duty is
            // present.
            if (StringUtils.isEmpty(weixinInfo.getDuty())) {
                dutyText.setVisibility(View.INVISIBLE);
            } else {
                dutyText.setVisibility(View.VISIBLE);
                dutyText.setText(weixinInfo.getDuty());
            }
            
            if (ruleType == 3) {
                corpText.setVisibility(View.INVISIBLE);
                dutyText.setVisibility(View.INVISIBLE);
                orgText.setVisibility(View.INVISIBLE);
            }
            
            // Listeners are bound after the views are found, since they capture popupContainer and
            // popupView.
            bindListeners();
            if (popupView != null && layoutParams != null) {
                CommonReq.getInstance(context).reqLogIntf("33");
                LogFileUtil.getInstance().writeLog("弹屏");
                windowManager.addView(popupView, layoutParams);
                handler.postDelayed(hideRunnable, 3000);
            }
        }

        /**
         * Idle and any unknown state dismiss the card, while ringing and off-hook both run the
         * lookup. So answering a ringing call builds a fresh card that replaces the first. If the
         * off-hook number arrives empty, handleIncomingCall returns early and the ringing card
         * stays. The value from getCorpId fills the memberId argument.
         */
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    dismissPopup();
                    break;
                }

                case TelephonyManager.CALL_STATE_RINGING: {
                    handleIncomingCall(phoneNumber, getCorpId(), getCliqueId());
                    break;
                }

                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    handleIncomingCall(phoneNumber, getCorpId(), getCliqueId());
                    break;
                }

                default: {
                    dismissPopup();
                    break;
                }
            }
            // The base implementation still runs after the switch, whatever the state.
            super.onCallStateChanged(state, phoneNumber);
        }

        /**
         * Tapping the container closes the card; touching anywhere on the card drags it.
         */
        private void bindListeners() {

            popupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissPopup();
                }
            });

            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Screen positions are recorded on every event before the switch, so
                    // updateLayoutPosition always sees the latest one, with 25 subtracted from Y.
                    rawX = motionEvent.getRawX();
                    rawY = motionEvent.getRawY() - 25.0f;
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = motionEvent.getX();
                            downY = motionEvent.getY();
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            updateLayoutPosition();
                            break;
                        }

                        // A release at least 10 px horizontally from the press point applies a
                        // final move and clears the press offset. A smaller movement leaves the
                        // card where the last move put it.
                        case MotionEvent.ACTION_UP: {
                            float dx = motionEvent.getX();
                            if (!(Math.abs(downX - dx) < 10.0f)) {
                                updateLayoutPosition();
                                downX = downY = 0.0f;
                            }
                            break;
                        }
                    }
                    // Returning true for every event, including the initial press, keeps the rest
                    // of the gesture coming to this listener.
                    return true;
                }
            });
        }
    }

    /**
     * Reacts to outgoing-call and phone-state broadcasts only while popupEnabled is true. Each
     * matching broadcast refreshes the shared WindowManager, so it is set before the listener can
     * show a card. While phoneListener is null, one is created and registered for call-state
     * changes. From then on, cards are driven by that listener, not by further broadcasts.
     */
    public static class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!popupEnabled) {
                return;
            }
            
            String action = intent.getAction();
            Log.d("PhoneStateReceiver", "Received action: " + action);
            
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                LogFileUtil.getInstance().writeLog("去电广播");
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action) || TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                LogFileUtil.getInstance().writeLog("来电广播");
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            } else {
                // Any other action returns before a listener is created.
                return;
            }
            
            if (phoneListener == null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                phoneListener = new PhoneListener(context);
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }
}
