/*
 * Process-wide singleton that registers and unregisters the phone-state receiver at runtime. It
 * keeps that receiver in step with overlay permission and PhoneAboutService.popupEnabled. It holds
 * only the application context, so the static instance outlives activities. receiverRegistered
 * records the registration. Enabling and syncing register only when the app may draw overlays,
 * while disabling or a lost permission unregisters.
 */
package com.bramero.vwechat.phonestate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateManager {

    private static PhoneStateManager instance;
    private final Context appContext;
    private PhoneAboutService.PhoneStateReceiver receiver;
    private boolean receiverRegistered = false;

    /**
     * Storing the application context keeps the static instance from holding an activity.
     */
    private PhoneStateManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized PhoneStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneStateManager(context);
        }
        return instance;
    }

    /**
     * Returns at once when already registered. A failure is logged and leaves the flag false, so a
     * later syncReceiver tries again.
     */
    private void registerPhoneReceiver() {
        if (receiverRegistered) {
            return;
        }
        try {
            receiver = new PhoneAboutService.PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            // Priority 1000 places this receiver early among receivers of ordered broadcasts.
            filter.setPriority(1000);
            appContext.registerReceiver(receiver, filter);
            receiverRegistered = true;
            Log.i("PhoneStateManager", "PhoneStateReceiver registered successfully");
        } catch (Exception e) {
            Log.e("PhoneStateManager", "Failed to register PhoneStateReceiver", e);
            receiverRegistered = false;
        }
    }

    /**
     * Also clears popupEnabled, so registering again through syncReceiver alone does not bring
     * popups back; enablePopup sets the flag again.
     */
    private void unregisterPhoneReceiver() {
        if (!receiverRegistered || receiver == null) {
            return;
        }
        try {
            appContext.unregisterReceiver(receiver);
            receiver = null;
            receiverRegistered = false;
            PhoneAboutService.popupEnabled = false;
            Log.i("PhoneStateManager", "PhoneStateReceiver unregistered successfully");
        } catch (Exception e) {
            Log.e("PhoneStateManager", "Failed to unregister PhoneStateReceiver", e);
        }
    }

    /**
     * The flag is cleared before unregistering, so the receiver ignores broadcasts even if
     * unregistering fails.
     */
    public void disablePopup() {
        PhoneAboutService.popupEnabled = false;
        unregisterPhoneReceiver();
        Log.i("PhoneStateManager", "Phone popup disabled");
    }

    /**
     * Without overlay permission it changes nothing and only logs a warning.
     */
    public void enablePopup() {
        if (!hasOverlayPermission()) {
            Log.w("PhoneStateManager", "Cannot enable phone popup without overlay permission");
            return;
        }
        PhoneAboutService.popupEnabled = true;
        syncReceiver();
        Log.i("PhoneStateManager", "Phone popup enabled");
    }

    /**
     * Checks permission, then registration, then the flag; the first one that fails picks the
     * message.
     */
    public String getStatusMessage() {
        if (!hasOverlayPermission()) {
            return "需要悬浮窗权限才能使用来去电弹屏功能";
        }
        if (!receiverRegistered) {
            return "来去电弹屏功能未启用";
        }
        if (!PhoneAboutService.popupEnabled) {
            return "来去电弹屏功能已禁用";
        }
        return "来去电弹屏功能正常";
    }

    public boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(appContext);
    }

    public boolean isPopupActive() {
        return hasOverlayPermission() && receiverRegistered && PhoneAboutService.popupEnabled;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not an activity.
     */
    public void openOverlaySettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + appContext.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("PhoneStateManager", "Failed to open overlay permission settings", e);
        }
    }

    /**
     * Only corrects a mismatch between permission and registration, and never changes
     * popupEnabled.
     */
    public void syncReceiver() {
        boolean hasPermission = hasOverlayPermission();
        if (hasPermission && !receiverRegistered) {
            registerPhoneReceiver();
        } else if (!hasPermission && receiverRegistered) {
            unregisterPhoneReceiver();
        }
        Log.d("PhoneStateManager", "Overlay permission: " + hasPermission + ", Receiver registered: " + receiverRegistered);
    }
}
