/*
 * Drives a message-backup service through UspImbs and reports its replies as local broadcasts.
 * Given a non-null Context, init sets up UspImbs once, registers sysCallback and keeps the
 * LocalBroadcastManager that the callback sends through. The three request methods share one
 * lazily allocated object id and send message 73 with a last argument of 0, 1 or 2. sysCallback
 * turns replies 100, 101 and 102 into EVENT_IMBS_RESULT intents tagged query, open or close.
 * destroy frees the object and clears the id, so the next request allocates a new one.
 */
package com.huawei.rcs.caasimbs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspImbs;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

public class CaasImbs 
{
    private static final String logTag = CaasImbs.class.getName();
    
    /**
     * Set only by init, and used by sysCallback for every broadcast.
     */
    private static LocalBroadcastManager broadcastManager;
    
    /** 0 means no object allocated yet */
    private static int objId = 0;
    /**
     * Keeps later init calls from repeating UspImbs setup; destroy does not reset it.
     */
    private static boolean initialized = false;
    
    /**
     * Every intent sent from sysCallback carries this action, so receivers read PARAM_IMBS_TYPE to
     * tell query, open and close replies apart.
     */
    public static final String EVENT_IMBS_RESULT = "com.huawei.rcs.imbs.IMBS_RESULT";

    public static final String PARAM_IMBS_TYPE           = "imbs_type";
    public static final String PARAM_IMBS_STATCODE       = "imbs_statcode";
    public static final String PARAM_IMBS_STATUS         = "imbs_status";
    public static final String PARAM_IMBS_TOTAL_CAPACITY = "imbs_total_capacity";
    public static final String PARAM_IMBS_USED_CAPACITY  = "imbs_used_capacity";
    
    public static final int IMBS_TYPE_QUERY = 0;
    public static final int IMBS_TYPE_OPEN  = 1;
    public static final int IMBS_TYPE_CLOSE = 2;
    
    public static final int IMBS_STATUS_OPEN    = 0;
    public static final int IMBS_STATUS_CLOSE   = 1;
    public static final int IMBS_STATUS_UNKNOWN = 2;
    
    /**
     * Values carried in PARAM_IMBS_STATCODE on every reply; OTHER is also the default when a reply
     * lacks field 1.
     */
    public static final int IMBS_STATCODE_SUCCESS           = 0;
    public static final int IMBS_STATCODE_BAD_GW            = 1;
    public static final int IMBS_STATCODE_UNSUBSCRIBE       = 2;
    public static final int IMBS_STATCODE_AUTH_FAILED       = 3;
    public static final int IMBS_STATCODE_SERVER_ERROR      = 4;
    public static final int IMBS_STATCODE_BAD_REQ           = 5;
    public static final int IMBS_STATCODE_TIME_OUT          = 6;
    public static final int IMBS_STATCODE_OTHER             = 0xFF;
    
    public static void init(Context ctx)
    {
        SciLog.logApi(logTag, "init");
        try
        {
            // A null context returns before any setup, leaving initialized false and
            // broadcastManager unset.
            if (null == ctx)
            {
                Log.e(logTag, "init(),ctx = null");
                return;
            } 
            else if(!initialized)
            {
                UspImbs.initial();
                UspImbs.setCallback(sysCallback);
                broadcastManager = LocalBroadcastManager.getInstance(ctx);
                initialized = true;
            }
        }
        catch (Exception e)
        { 
            // The flag is set only after every setup step, so any exception here leaves
            // initialized false and the next init repeats the whole sequence.
            Log.e(logTag, "init(),Exception e is ", e);
        }
    }
    
    public static void destroy()
    {
        SciLog.logApi(logTag, "destroy");
        // Resets the id to the 0 sentinel after freeing, so the next request method allocates
        // again.
        UspImbs.objFree(objId);
        objId = 0;
    }
    
    private static UspSysCb sysCallback = new UspSysCb()
    {
        @Override
        public int onRecvMsg(UspMessage msg)
        {
            // Fields are read by index with defaults. A reply missing them yields status UNKNOWN,
            // code OTHER and sizes 0 rather than failing.
            int msgType = msg.getMsg();
            int status = msg.getUint(0, IMBS_STATUS_UNKNOWN);
            int stateCode = msg.getUint(1, IMBS_STATCODE_OTHER);
            int totalSize = msg.getUint(2, 0);
            int currentSize = msg.getUint(3, 0);
            
            SciLog.logNty(logTag, "sendBroadcast EVENT_IMBS_RESULT, msgType : " + msgType + " status : " + status + " stateCode : " + stateCode + " totalSize : " + totalSize + " currentSize : " + currentSize);
            
            // For example, message 101 with code 3 becomes an intent typed IMBS_TYPE_OPEN with
            // statcode AUTH_FAILED. Open and close intents attach only the code, not the status or
            // the capacities.
            switch (msgType)
            {
                // query result
                case 100:
                    Intent initResultIntent = new Intent(EVENT_IMBS_RESULT);
                    initResultIntent.putExtra(PARAM_IMBS_TYPE, IMBS_TYPE_QUERY);
                    initResultIntent.putExtra(PARAM_IMBS_STATUS, status);
                    initResultIntent.putExtra(PARAM_IMBS_STATCODE, stateCode);
                    initResultIntent.putExtra(PARAM_IMBS_TOTAL_CAPACITY, totalSize);
                    initResultIntent.putExtra(PARAM_IMBS_USED_CAPACITY, currentSize);
                    broadcastManager.sendBroadcast(initResultIntent);
                    SciLog.logNty(logTag, "EVENT_IMBS_RESULT: Imbs query. status:" + status + " stateCode:" + stateCode);
                    break;
                // open result
                case 101:
                    Intent turnonResultIntent = new Intent(EVENT_IMBS_RESULT);
                    turnonResultIntent.putExtra(PARAM_IMBS_TYPE, IMBS_TYPE_OPEN);
                    turnonResultIntent.putExtra(PARAM_IMBS_STATCODE, stateCode);
                    broadcastManager.sendBroadcast(turnonResultIntent);
                    SciLog.logNty(logTag, "EVENT_IMBS_RESULT: Imbs open. stateCode:" + stateCode);
                    break;
                // close result
                case 102:
                    Intent turnoffResultIntent = new Intent(EVENT_IMBS_RESULT);
                    turnoffResultIntent.putExtra(PARAM_IMBS_TYPE, IMBS_TYPE_CLOSE);
                    turnoffResultIntent.putExtra(PARAM_IMBS_STATCODE, stateCode);
                    broadcastManager.sendBroadcast(turnoffResultIntent);
                    SciLog.logNty(logTag, "EVENT_IMBS_RESULT: Imbs close. stateCode:" + stateCode);
                    break;
                default:
                    break;
            }
            return 0;
        }
    };
    
    public static void queryMsgBackUpStatus()
    {
        SciLog.logApi(logTag, "queryMsgBackUpStatus");
        // The object is shared by all three requests. The allocation result is stored as is, so a
        // 0 return keeps the sentinel and the next call tries again.
        if(objId == 0)
        {
            objId = UspImbs.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        // Only the last argument differs among the three requests: 0 here, 1 for enable, 2 for
        // disable.
        UspMessage getMsgSwitch = new UspMessage(UspSys.getInitialInstanceId(), 73, 0, objId, 0);
        getMsgSwitch.send();
    }
    
    public static void enableMsgBackUp()
    {
        SciLog.logApi(logTag, "enableMsgBackUp");
        if(objId == 0)
        {
            objId = UspImbs.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage openMsgSwitch = new UspMessage(UspSys.getInitialInstanceId(), 73, 0, objId, 1);
        openMsgSwitch.send();
    }
    
    public static void disableMsgBackUp()
    {
        SciLog.logApi(logTag, "disableMsgBackUp");
        if(objId == 0)
        {
            objId = UspImbs.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage closeMsgSwitch = new UspMessage(UspSys.getInitialInstanceId(), 73, 0, objId, 2);
        closeMsgSwitch.send();
    }

}
