/*
 * Wraps the SciProvision calls for registration, password reset and password change, and turns
 * their asynchronous results into local broadcasts with the action BROADCAST_ACCOUNT. Request
 * methods forward to SciProvision. Results come back through the callback set in the constructor,
 * which maps SC op types and statuses onto the TYPE_ and STATUS_ constants. For
 * register-with-IMSI, statuses 408 and 409 start a short-message path: handleScStatus fetches the
 * message details, then either reports STATUS_SEND_SMS or sends the SMS, and smsSentReceiver
 * follows a successful send with querySmResult. smsCenterInfo, resultPending and retryCount carry
 * state across these steps.
 */
package com.huawei.rcs.provision;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.huawei.rcs.login._LoginApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciProvision;
import com.huawei.sci.SciProvisionCb;
import com.huawei.sci.SciSys;

public class ProvisionApi {

    // BroadCast info
    public static final String BROADCAST_ACCOUNT = "com.huawei.rcs.ACCOUNT";

    /**
     * Extra keys on every BROADCAST_ACCOUNT intent: PARAM_TYPE and PARAM_STATUS carry ints, and
     * PARAM_MESSAGE carries a string.
     */
    public static final String PARAM_TYPE = "type";

    public static final String PARAM_STATUS = "status";

    public static final String PARAM_MESSAGE = "message";

    /**
     * Operation types placed in PARAM_TYPE. toSaOpType produces them from SC op types.
     */
    public static final int TYPE_REGISTER = 100;

    public static final int TYPE_RESETPWD = 101;

    public static final int TYPE_CHANGEPWD = 102;

    public static final int TYPE_QUERYCLNGS = 103;

    public static final int TYPE_CHANGECLNGS = 104;

    public static final int TYPE_QUERYCFD = 105;

    public static final int TYPE_CHANGECFD = 106;

    public static final int TYPE_REGISTERWITHBOSS = 107;

    public static final int TYPE_QUERYUSERPACKAGES = 108;

    public static final int TYPE_QUERYBALANCE = 109;

    public static final int TYPE_QUERYPACKAGES = 110;

    public static final int TYPE_REGISTER_WITH_IMSI = 111;

    public static final int TYPE_GET_SM_RESULT = 112;

    public static final int CONFIG_MINOR_TYPE_DEFAULT = Integer.MAX_VALUE;

    // BroadCast STATUS
    public static final int STATUS_SUCCESS = 200;

    /**
     * Broadcast only by handleScStatus, when smCharge[0] is 1 and the message is therefore not
     * sent from here.
     */
    public static final int STATUS_SEND_SMS = 201;

    public static final int STATUS_INVALID_IMSI = 202;
    
    public static final int STATUS_INTERNAL_ERROR = 203;
    
    public static final int STATUS_INVALID_REQUEST = 204;

    public static final int STATUS_SERVER_BUSY = 205;

    public static final int STATUS_SERVER_ERROR = 206;

    public static final int STATUS_REQUEST_TIMEOUT = 207;

    public static final int STATUS_SERVER_UNREACHABLE = 208;

    public static final int STATUS_UNKNOWN_ERROR = 209;

    /**
     * toSaStatus produces 313 to 324 from SC codes 201 to 210, 402, 408, 409 and 419.
     */
    public static final int STATUS_DUPLICATE_REGISTER = 313;

    public static final int STATUS_WRONG_VERIFY_CODE = 314;
    
    public static final int STATUS_WRONG_ORIGINAL_PWD = 315;
    
    public static final int STATUS_OUTTIME_VERIFY_CODE = 316;
    
    public static final int STATUS_WRONG_USERNAME_FORMAT = 317;
    
    public static final int STATUS_REQUEST_VERIFY_CODE_FAILED = 318;
    
    public static final int STATUS_REQUEST_USER_NOT_EXISTED = 319;
    
    public static final int STATUS_FAILED_RESET_PWD = 320;

    public static final int STATUS_VERIFY_CODE_MISSED = 321;

    public static final int STATUS_SHORT_MESSAGE_REQUEST = 322;

    public static final int STATUS_SHORT_MESSAGE_RESEND_REQUEST = 323;

    public static final int STATUS_SHORT_MESSAGE_SEND_FAILED = 324;

    public static final int STATUS_TEMP_NA_NET_UNAVAILABLE = 325;
    
    public static final int STATUS_RMVED_USER = 326;
    
    private static final String TAG = ProvisionApi.class.getSimpleName();

    private Context context;
    
    /**
     * Short-message details cached across callbacks. It stays null until a fetch in handleScStatus
     * succeeds, and requestSendSMS and querySmResult then read it.
     */
    private ShortMessageInfo smsCenterInfo = null;
    
    /**
     * True from querySmResult until the next register-with-IMSI or short-message result callback.
     */
    private boolean resultPending = false;
    
    /**
     * Value sent with each short-message result query. It rises by one per query.
     */
    private int retryCount = 0;

    /**
     * Runs for every SC result. If a register-with-IMSI result arrives while a short-message query
     * is outstanding, it clears resultPending and stops that query first. Register-with-IMSI and
     * short-message results go through handleScStatus, which can suppress the broadcast. Results
     * of any other op type are always broadcast, including unknown op types, which toSaOpType
     * turns into -1.
     */
    private SciProvisionCb.Callback callback = new SciProvisionCb.Callback() {
        
        @Override
        public void sciProvCbPostProvisionResult(int scOpType, int scStatus, String scShowMsg) {
            
            SciLog.d(TAG,"SC call ProvisionApi.sciProvCbPostProvisionResult. optype:" + scOpType + " status:" + scStatus + " showMsg:" + scShowMsg);
            
            boolean isSendBroadCast = true;
            int saOpType = toSaOpType(scOpType);
            
            if (TYPE_REGISTER_WITH_IMSI == saOpType) {
                if (resultPending) {
                    resultPending = false;
                    stopInquirySms(TYPE_GET_SM_RESULT);
                }
                
                isSendBroadCast = handleScStatus(scStatus);

            } else if (TYPE_GET_SM_RESULT == saOpType) {
                resultPending = false;
                 
                isSendBroadCast = handleScStatus(scStatus);
            } 
            
            if(isSendBroadCast) {
                
                // Login info is saved only for a raw status 0 on the two IMSI-related op types,
                // and only when a broadcast follows. A successful op 0 (TYPE_REGISTER), for
                // example, never saves it.
                if (scStatus == 0
                        && (ProvisionApi.TYPE_REGISTER_WITH_IMSI == saOpType
                        || ProvisionApi.TYPE_GET_SM_RESULT == saOpType)){
                    
                    _LoginApi.saveLoginSuccessInfo();
                }
                    
                // The status is translated just before broadcasting. scShowMsg is passed on
                // unchanged as PARAM_MESSAGE.
                int saStatus = toSaStatus(scStatus);
                
                Intent intent = new Intent(BROADCAST_ACCOUNT);
                intent.putExtra(PARAM_TYPE, saOpType);
                intent.putExtra(PARAM_STATUS, saStatus);
                intent.putExtra(PARAM_MESSAGE, scShowMsg);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    };
    
    /**
     * Receives the sent-status broadcast from the PendingIntent built in requestSendSMS. Each
     * delivery unregisters the receiver exactly once: early if querySmResult fails, otherwise at
     * the end of onReceive.
     */
    private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            switch(getResultCode()) {
            case Activity.RESULT_OK:
                
                // After a successful send, SC is asked for the short-message result. That result
                // comes back through the callback as op type 13 (TYPE_GET_SM_RESULT).
                if (0 != querySmResult()) {
                    SciLog.e(TAG, "getSmResultForRegisterWithImsi failed");
                    ProvisionApi.this.context.unregisterReceiver(smsSentReceiver);
                    return;
                }
                
                break;
                
            // Send failures are only logged, and other result codes are ignored. No broadcast
            // reaches listeners from this receiver.
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            case SmsManager.RESULT_ERROR_NULL_PDU:
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                
                SciLog.e(TAG, "send sms failed");
                break;
            default:
                break;
            }
            
            ProvisionApi.this.context.unregisterReceiver(smsSentReceiver);
        }
    };
   
    /**
     * Hands this instance's callback to SciProvisionCb.setCallback. The context is kept for local
     * broadcasts and for registering smsSentReceiver.
     */
    public ProvisionApi(Context context) {
        this.context = context;
        
        SciProvisionCb.setCallback(callback);
    }

    /**
     * Passes SciProvision's int code back unchanged. The same holds for every request and stop
     * method below.
     */
    public int requestVeriyCodeForRegister(String number, String password) {
        
        return SciProvision.requestVeriyCodeForRegister(number, password);
    }

    public int commitRegister(String phoneNum, String password,
            String verifyCode, String tprsAddress) {
        
        return SciProvision.commitRegister(phoneNum, password, verifyCode,
                tprsAddress);
    }

    public int stopRegister() {
        
        SciLog.d(TAG, "stopRegister() enter,");

        return SciProvision.stopRegister();
    }

    public int requestVeriyCodeForResetPwd(String phoneNum, String password) {
        
        return SciProvision.requestVeriyCodeForResetPwd(phoneNum, password);
    }

    public int commitResetPwd(String phoneNum, String password,
            String verifyCode, String tprsAddress) {
        
        return SciProvision.commitResetPwd(phoneNum, password, verifyCode,
                tprsAddress);
    }

    public int stopResetPwd() {
        
        SciLog.d(TAG, "stopResetPwd() enter,");

        return SciProvision.stopResetPwd();
    }

    public int changePwd(String number, String oldPassword, String newPassword,
            String verifyCode) {
        
        return SciProvision.changePwd(number, oldPassword, newPassword,
                verifyCode);
    }

    public int stopChangePwd() {
        
        SciLog.d(TAG, "stopChangePwd() enter,");
        
        return SciProvision.stopChangePwd();
    }

    public static int setConfig(int majorType, int minorType, String configValue) {

        return 0;
    }

    public static String getConfig(int majorType, int minorType) {

        return null;
    }

    /**
     * Starts the IMSI registration whose results can lead into the short-message path of
     * handleScStatus. Only the log line passes the address through SciSys.encryptData; the request
     * gets the raw value.
     */
    public int requestForRegisterWithImsi(String tprsAddress) {
        
        SciLog.d(TAG, "requestForRegisterWithImsi() enter, parameter is " +  SciSys.encryptData(tprsAddress));
        
        return SciProvision.requestForRegisterWithImsi(tprsAddress);
    }
    
    /**
     * The callback uses this to cancel an outstanding short-message result query. It stops the
     * operation identified by TYPE_GET_SM_RESULT.
     */
    protected static int stopInquirySms(int count) {
        
        SciLog.d(TAG, "stopInquirySMS() enter, count is " + ProvisionApi.TYPE_GET_SM_RESULT);

        return SciProvision.stopOperation(ProvisionApi.TYPE_GET_SM_RESULT);
    }
    
    /**
     * Translates an SC status into a STATUS_ constant. For example, 0 gives 200, both 213 and 214
     * give 202, and 408 gives 322. Codes not listed come back unchanged, so 404 reaches listeners
     * as 404 in PARAM_STATUS.
     */
    protected static int toSaStatus(int scStatus) {
        
        SciLog.d(TAG, " mapScStatusToSa(), status = " + scStatus);
        
        int saStatus;

        switch (scStatus) {

            case 0:
                saStatus = ProvisionApi.STATUS_SUCCESS;
                break;
            case 213:
            case 214:
                saStatus = ProvisionApi.STATUS_INVALID_IMSI;
                break;
            case 503:
                saStatus = ProvisionApi.STATUS_SERVER_BUSY;
                break;
            case 900:
                saStatus = ProvisionApi.STATUS_REQUEST_TIMEOUT;
                break;
            case 901:
                saStatus = ProvisionApi.STATUS_SERVER_UNREACHABLE;
                break;
            case 999:
                saStatus = ProvisionApi.STATUS_UNKNOWN_ERROR;
                break;
            case 409:
                saStatus = ProvisionApi.STATUS_SHORT_MESSAGE_RESEND_REQUEST;
                break;
            case 408:
                saStatus = ProvisionApi.STATUS_SHORT_MESSAGE_REQUEST;
				break;
            case 206:
				saStatus = ProvisionApi.STATUS_SERVER_ERROR;
				break;
	    case 419:    
		saStatus = ProvisionApi.STATUS_SHORT_MESSAGE_SEND_FAILED;
                break;
            case 202:
                saStatus = ProvisionApi.STATUS_WRONG_VERIFY_CODE;
                break;
            case 203:
                saStatus = ProvisionApi.STATUS_WRONG_ORIGINAL_PWD;
                break;
            case 204:
                saStatus = ProvisionApi.STATUS_INVALID_REQUEST;
                break;
            case 205:
                saStatus = ProvisionApi.STATUS_OUTTIME_VERIFY_CODE;
                break;
            case 201:
                saStatus = ProvisionApi.STATUS_DUPLICATE_REGISTER;
                break;
            case 207:
                saStatus = ProvisionApi.STATUS_WRONG_USERNAME_FORMAT;
                break;
            case 208:
                saStatus = ProvisionApi.STATUS_REQUEST_VERIFY_CODE_FAILED;
                break;
            case 209:
                saStatus = ProvisionApi.STATUS_REQUEST_USER_NOT_EXISTED;
                break;
            case 210:
                saStatus = ProvisionApi.STATUS_FAILED_RESET_PWD;
                break;
            case 402:
                saStatus = ProvisionApi.STATUS_VERIFY_CODE_MISSED;
                break;
            default:
                saStatus = scStatus;
                break;

        }

        return saStatus;
    }
    
    /**
     * Returns whether the callback should still broadcast the result. Only 408 and 409 return
     * false. For those, this method broadcasts its own follow-up (STATUS_SEND_SMS or
     * STATUS_SHORT_MESSAGE_SEND_FAILED) or, after a successful send, leaves the outcome to the
     * short-message result query. Every other status, listed or not, returns true.
     */
    protected final boolean handleScStatus(int scStatus) {
        
        SciLog.d(TAG, " status = " + scStatus);

        boolean isSendBroadCast = true;

        switch (scStatus) {
                
            case 206:
            case 503:
            case 900:
            case 901:
            case 999:
                
                break;
            case 409:
            case 408:
                
                // The details are fetched only when nothing is cached. A non-zero fetch result
                // resets smsCenterInfo to null, so the next 408 or 409 tries again; after a
                // success the cached values are reused.
                if (null == smsCenterInfo) {
                    
                    SciLog.d(TAG, "getShortMessageInfo() enter.");
                    smsCenterInfo = new ShortMessageInfo();
                    
                    if (smsCenterInfo.hasInvalidFields()) {
                        
                        smsCenterInfo = null;
                        
                    } else {
                        
                        // The single-element arrays act as out parameters that getShortMessageInfo
                        // fills.
                        int result = SciProvision.getShortMessageInfo(smsCenterInfo.number,
                                smsCenterInfo.smCharge, smsCenterInfo.correlateId, smsCenterInfo.message);
                        
                        SciLog.d(TAG, "getShortMessageInfo result : iResult = " + result + ", number is " + smsCenterInfo.number[0] + 
                                ", smCharge is " + smsCenterInfo.smCharge[0] + ", correlateId is " + smsCenterInfo.correlateId[0] + 
                                ", message is " + smsCenterInfo.message[0]);
                        
                        if (0 != result) {
                            smsCenterInfo = null;
                        }
                    }
                }
                
                if (null != smsCenterInfo && !smsCenterInfo.hasInvalidFields()) {
                    
                    // When smCharge[0] is 1, no SMS is sent here; listeners get STATUS_SEND_SMS
                    // under TYPE_REGISTER_WITH_IMSI instead. Any other value sends the message
                    // directly.
                    if (1 == smsCenterInfo.smCharge[0]) {
                        
                        Intent intent = new Intent(BROADCAST_ACCOUNT);
                        intent.putExtra(PARAM_TYPE, ProvisionApi.TYPE_REGISTER_WITH_IMSI);
                        intent.putExtra(PARAM_STATUS, ProvisionApi.STATUS_SEND_SMS);
                        intent.putExtra(PARAM_MESSAGE, "");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    
                    } else {
                        
                        if (!requestSendSMS()) {
                            
                            Intent intent = new Intent(BROADCAST_ACCOUNT);
                            intent.putExtra(PARAM_TYPE, ProvisionApi.TYPE_REGISTER_WITH_IMSI);
                            intent.putExtra(PARAM_STATUS, ProvisionApi.STATUS_SHORT_MESSAGE_SEND_FAILED);
                            intent.putExtra(PARAM_MESSAGE, "");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                    
                    SciLog.d(TAG, "getSMSCenterInfo() success.");
                
                } else {
                    
                    SciLog.d(TAG, "getSMSCenterInfo() failed.");
                }
                
                // The broadcast is suppressed even when the fetch failed, so in that case a 408 or
                // 409 produces no broadcast at all.
                isSendBroadCast = false;
                break;
            case 402:
                break;
            case 0:
            case 204:
            case 213:
            case 214:
            case 419:
                break;
            default:
                break;

        }

        return isSendBroadCast;
    }
    
    /**
     * Maps SC op types 0 to 10 onto 100 to 110 in order, 12 onto 111 and 13 onto 112. Op type 11,
     * negative values and anything else give -1.
     */
    protected static int toSaOpType(int scOptype)
    {
        SciLog.d(TAG, " mapScOpTypeToSa(), type = " + scOptype);
        
        int saOpType = -1;
        
        switch (scOptype) {

            case 0:
                saOpType = ProvisionApi.TYPE_REGISTER;
                break;
            case 1:
                saOpType = ProvisionApi.TYPE_RESETPWD;
                break;
            case 2:
                saOpType = ProvisionApi.TYPE_CHANGEPWD;
                break;
            case 3:
                saOpType = ProvisionApi.TYPE_QUERYCLNGS;
                break;
            case 4:
                saOpType = ProvisionApi.TYPE_CHANGECLNGS;
                break;
            case 5:
                saOpType = ProvisionApi.TYPE_QUERYCFD;
                break;
            case 6:
                saOpType = ProvisionApi.TYPE_CHANGECFD;
                break;
            case 7:
                saOpType = ProvisionApi.TYPE_REGISTERWITHBOSS;
                break;
            case 8:
                saOpType = ProvisionApi.TYPE_QUERYUSERPACKAGES;
                break;
            case 9:
                saOpType = ProvisionApi.TYPE_QUERYBALANCE;
                break;
            case 10:
                saOpType = ProvisionApi.TYPE_QUERYPACKAGES;
                break;
            case 12:
                saOpType = ProvisionApi.TYPE_REGISTER_WITH_IMSI;
                break;
            case 13:
                saOpType = ProvisionApi.TYPE_GET_SM_RESULT;
                break;
            default:
                break;
        }

        return saOpType;
    }
    
    /**
     * Holder whose four public arrays each carry one value filled in by
     * SciProvision.getShortMessageInfo. Index 0 is the only slot read.
     */
    public static final class ShortMessageInfo {
        
        public String[] number;
        public int[] smCharge;
        public String[] correlateId;
        public String[] message;
        
        public ShortMessageInfo() {
            
            number = new String[1];
            smCharge = new int[1];
            correlateId = new String[1];
            message = new String[1];
        }
        
        /**
         * Returns true if any array is null or not exactly one element long, which would make the
         * index 0 reads fail. The check is needed because the public fields can be replaced after
         * construction.
         */
        public final boolean hasInvalidFields() {
            
            if ((null == number || 1 != number.length) ||
                    (null == smCharge || 1 != smCharge.length) ||
                    (null == correlateId || 1 != correlateId.length) ||
                    (null == message || 1 != message.length)) {
                
                return true;
            }

            return false;
        } 
    }
    
    /**
     * Requires smsCenterInfo to be filled; handleScStatus calls this only after a successful
     * fetch. The receiver is registered before sending so the sent-status broadcast is caught, and
     * it is unregistered again if sending throws. true means SmsManager accepted the request, not
     * that the message was sent.
     */
    public boolean requestSendSMS() {
        
        // From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED so other apps
        // cannot deliver this action to it. Older releases lack that flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(smsSentReceiver, new IntentFilter("com.huawei.rcs.send.sms"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(smsSentReceiver, new IntentFilter("com.huawei.rcs.send.sms"));
        }
        
        SciLog.d(TAG, "requestSendSMS() enter. number is " + smsCenterInfo.number[0] + ", message is " + smsCenterInfo.message[0]);
        
        boolean result;
        
        try {
            
            SmsManager manager = SmsManager.getDefault();
            
            // With request code 0 and a fixed action, repeated sends resolve to the same
            // PendingIntent. No delivery intent is passed, so only the sent status is reported.
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.huawei.rcs.send.sms"), PendingIntent.FLAG_IMMUTABLE);
            manager.sendTextMessage(smsCenterInfo.number[0], null, smsCenterInfo.message[0], sentIntent, null);
            
            result = true;
            
        } catch (Exception e) {
            
            SciLog.e(TAG, "sendSMS failed. error is " + e.getMessage());
            context.unregisterReceiver(smsSentReceiver);
            
            result = false;
            
        }
        
        return result;
    }
    
    /**
     * Marks a query as outstanding so that a later register-with-IMSI callback can cancel it. It
     * passes retryCount before incrementing it: the first query sends 0, the next sends 1, and so
     * on for the life of this instance, since nothing in this class resets the counter.
     */
    protected final int querySmResult() {
        
        resultPending = true;
        
        String correlateId = smsCenterInfo.correlateId[0];
        int count = retryCount++;
        
        SciLog.d(TAG, "getSmResultForRegisterWithImsi() enter, correlateid is " + correlateId + ", retryCount is " + count);
        
        return SciProvision.getSmResultForRegisterWithImsi(correlateId, count);
    }
    
}
