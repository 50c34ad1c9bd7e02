package com.huawei.rcs.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCall;

/**
 * Receiver class. 
 */
public final class CSCallStateReceiver extends BroadcastReceiver {
    // whether the CS call state is idle
    private static boolean csCallStateIdle = true;
    
    // used to monitor csCall
    private static boolean monitorCSCallState = true;
    
    // current call is csCall incoming flag
    private static boolean csCallIncoming = false;
    
    // csCall hold voip call or not ,if is true, notify SciCall of the CS off-hook state
    private static boolean csCallHoldVoip = true;
    
    /**
     * All flags are static and shared by every receiver instance. With monitoring off, a broadcast
     * is only logged. Any action other than ACTION_NEW_OUTGOING_CALL is treated as a phone-state
     * change.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        LogApi.d("V2OIP", "CSCallStateReceiver onReceive: action " + intent.getAction()
                + " ifMonitorCSCallState = " + monitorCSCallState);
        if (monitorCSCallState) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                LogApi.d("V2OIP", "CSCallStateReceiver onReceive outgoing numuber: " + number);
                
                //check if the sim is existed before placing csCall
                if (!SysApi.PhoneUtils.isSimCardReady(context)) {
                    // Without a ready SIM, nothing is reported and the idle flag stays unchanged.
                    LogApi.d("V2OIP", "CSCallStateReceiver SimCard is not ready");
                    return;
                }
                
                // can't handle SS-code
                if (number != null && number.matches("[0-9]+")) {
                    // Only all-digit numbers are reported and mark the CS call busy. A number with
                    // +, * or #, an empty number or a null number leaves the state untouched.
                    SciCall.notifyCSOutgoing(number);
                    csCallStateIdle = false;
                }
            } else {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                LogApi.d("V2OIP", "CSCallStateReceiver onReceive: cscall state " + state + " number = "
                        + incomingNumber);
                
                // The three states are checked independently. A null or unknown state changes
                // nothing.
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    csCallStateIdle = false;
                    
                    LogApi.d("V2OIP", "CSCallStateReceiver in isCSCallIncoming set isCSCallIncoming true");
                    csCallIncoming = true;
                    
                    // The incoming flag is set even for a hidden number, but only a non-empty
                    // number is passed to SciCall.
                    if (!TextUtils.isEmpty(incomingNumber)) {
                        SciCall.notifyCSIncoming(incomingNumber);
                    }
                }
                
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    csCallStateIdle = true;
                    LogApi.d("V2OIP", "CSCallStateReceiver in EXTRA_STATE_IDLE "
                            + "set isCSCallIncoming false");
                    csCallIncoming = false;
                    SciCall.notifyCSIdle();
                }
                
                if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                    csCallStateIdle = false;
                    LogApi.d("V2OIP", "CSCallStateReceiver in EXTRA_STATE_OFFHOOK isCSCallIncoming = " 
                            + csCallIncoming + ", isCSCallHoldVoipFlag = " + csCallHoldVoip);
                    // With the hold-VoIP flag on (the default), every off-hook is reported. With
                    // it off, only a call that began as incoming is reported.
                    if (csCallHoldVoip || csCallIncoming) {
                        SciCall.notifyCSOffHook();
                    }
                }
            }
            LogApi.d("V2OIP", "CSCallStateReceiver isCSCallIncoming = " + csCallIncoming);
            LogApi.d("V2OIP", "CSCallStateReceiver isCSCallStateIdle = " + csCallStateIdle);
        }        
    }
    
    /**
     * check if the current call is idle.
     * 
     * @return true if csCall is idle, else false
     */
    public static boolean isCSCallStateIdle() {
        return csCallStateIdle;
    }
    
    /**
     * setting csCall hold voip call or not , if is <code>true</code> , notify SciCall of the CS off-hook state.
     * 
     * @param isCSCallHoldVoip <code>true</code> 
     *        if csCall hold voip call, else <code>false</code>.
     */
    public static void setCSCallHoldVoip(boolean isCSCallHoldVoip) {
        LogApi.d("V2OIP", "isCSCallHoldVoip set isCSCallHoldVoipFlag = " + isCSCallHoldVoip);
        csCallHoldVoip = isCSCallHoldVoip;
    }
    
    /**
     * check whether the CS call state monitor is enable.
     * 
     * @return <code>true</code> if it's enabled, else <code>false</code>.
     */
    protected static boolean isMonitorCSCallState() {
        return monitorCSCallState;
    }
    
    /**
     * enabled or disable CS call state monitor.
     * 
     * @param monitorCSCallState <code>true</code>if enable, else <code>false</code>.
     */
    protected static void setMonitorCSCallState(boolean monitorCSCallState) {
        // Turning monitoring off freezes the flags at their last values until it is turned back
        // on.
        CSCallStateReceiver.monitorCSCallState = monitorCSCallState;
    }
}
