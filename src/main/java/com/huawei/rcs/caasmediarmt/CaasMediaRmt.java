/*
 * Starts and stops remote assistant sharing for calls through UspMediaRmt and reports each result
 * as a local broadcast. init runs once until destroy, registering sysCallback and resetting
 * callIdToObjId. That map from call id to object id is shared by both request methods and the
 * callback. Before init, shareAssistant and releaseAssistant return ZFAILED. After it, they get or
 * allocate the call's object through getObjId and send message 79 with a last argument of 0 or 2.
 * sysCallback frees and unmaps the object after a share failure other than busy, or after a
 * release that succeeds or reports the TCP connection closed, then broadcasts the call id and
 * status.
 */
package com.huawei.rcs.caasmediarmt;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspMediaRmt;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

import java.util.concurrent.ConcurrentHashMap;

public class CaasMediaRmt
{
    private static final String logTag = CaasMediaRmt.class.getName();
    
    /**
     * Returned by init and by the request methods' own checks; after sending, the request methods
     * return send's result unchanged.
     */
    public static final int ZOK = 0;
    public static final int ZFAILED = 1;
    
    public static final String EVENT_CAAS_MEDIA_RMT_SHARE_ASSISTANT_STATUS = "com.huawei.rcs.caasmediarmt.SHARE_ASSISTANT_STATUS";
    public static final String EVENT_CAAS_MEDIA_RMT_RELEASE_ASSISTANT_STATUS = "com.huawei.rcs.caasmediarmt.RELEASE_ASSISTANT_STATUS";
    
    public static final String CAAS_MEDIA_RMT_IE_CALL_ID = "call_id";
    public static final String CAAS_MEDIA_RMT_IE_STATUS = "status";
    

    /**
     * Values carried under CAAS_MEDIA_RMT_IE_STATUS; UNKNOWN is also the default when a reply
     * lacks field 0.
     */
    public static final int CAAS_MEDIA_RMT_STATUS_SUCCESS                       = 0;
    public static final int CAAS_MEDIA_RMT_STATUS_UNKNOWN                       = 1;
    public static final int CAAS_MEDIA_RMT_STATUS_BUSY                          = 2;
    public static final int CAAS_MEDIA_RMT_STATUS_INVALID_CALL_ID               = 3;
    public static final int CAAS_MEDIA_RMT_STATUS_INVALID_IP                    = 4;
    public static final int CAAS_MEDIA_RMT_STATUS_INVALID_PORT                  = 5;
    public static final int CAAS_MEDIA_RMT_STATUS_INVALID_ASSISTANT_VIEW        = 6;
    public static final int CAAS_MEDIA_RMT_STATUS_CONNECT_SERVER_ERR            = 7;
    public static final int CAAS_MEDIA_RMT_STATUS_SEND_MESSAGE_ERR              = 8;
    public static final int CAAS_MEDIA_RMT_STATUS_NETWORK_ERR                   = 9;
    public static final int CAAS_MEDIA_RMT_STATUS_SERVER_ERR                    = 10;
    public static final int CAAS_MEDIA_RMT_STATUS_SENDIGN_ERR                   = 11;
    public static final int CAAS_MEDIA_RMT_STATUS_GETTOKEN_ERR                  = 12;
    public static final int CAAS_MEDIA_RMT_STATUS_USER_CHOOSE_TIMEOUT           = 13;
    public static final int CAAS_MEDIA_RMT_STATUS_USER_DISAGREE_SHARE_ASSISTANT = 14;
    public static final int CAAS_MEDIA_RMT_STATUS_TCP_CLOSED                    = 15;
    
    /** 管理器是否已初始化 */
    private static boolean initialized = false;
    
    private static LocalBroadcastManager broadcastManager;
    /**
     * Keyed by the boxed long call id, so callback lookups by destination resource id match the
     * entries getObjId adds. Both init and destroy clear it.
     */
    private static ConcurrentHashMap<Long, Integer> callIdToObjId = new ConcurrentHashMap<Long, Integer>();
    
    
    public static int init(Context ctx)
    {
        int ret = ZOK;
        if(!initialized)
        {      
            SciLog.logApi(logTag, "init");
            // A nonzero result from UspMediaRmt.initial becomes ZFAILED and leaves initialized
            // false, so a later init tries again.
            ret = UspMediaRmt.initial();
            if(ret != 0)
            {
                SciLog.e(logTag, "init fail");
                ret = ZFAILED;
            }
            else
            {
                initialized = true;
                callIdToObjId.clear();
                UspMediaRmt.setCallback(sysCallback);
                broadcastManager = LocalBroadcastManager.getInstance(ctx);
            }
        }
        return ret;
    }
    
    public static void destroy()
    {
        if(initialized)
        {  
            SciLog.logApi(logTag, "destroy");
            callIdToObjId.clear();
            // Resetting the flag lets a later init run the full setup again.
            UspMediaRmt.destroy();
            initialized = false;
        }
    }
    
    public static int shareAssistant(long callId, String ip, int port)
    {
        int ret = ZOK;
        if(!initialized)
        {
            ret = ZFAILED;
        }
        else
        {
            SciLog.logApi(logTag, "shareAssistant callId: " + callId + ", ip: " + ip + ", port: " + port);
            int instanceId = UspSys.getInitialInstanceId();
            // Reuses the call's mapped object or allocates one; 0 means allocation failed and
            // nothing is sent.
            int objId = getObjId(instanceId, callId);
            if(objId == 0)
            {
                SciLog.e(logTag, "shareAssistant get obj id fail");
                ret = ZFAILED;
            }
            else
            {
                // The last argument (0 here, 2 in releaseAssistant) is the only header difference
                // between the two requests. Fields 1 to 3 carry ip, port and the fixed 65535.
                UspMessage shareReq = new UspMessage(instanceId, 79, 0, objId, 0);
                shareReq.addString(1, ip);
                shareReq.addUint(2, port);
                shareReq.addUint(3, 65535);
                ret = shareReq.send();
            }
        }
        return ret;
    }
    
    public static int releaseAssistant(long callId)
    {
        int ret = ZOK;
        if(!initialized)
        {
            ret = ZFAILED;
        }
        else
        {
            SciLog.logApi(logTag, "releaseAssistant callId: " + callId);
            int instanceId = UspSys.getInitialInstanceId();
            int objId = getObjId(instanceId, callId);
            if(objId == 0)
            {
                SciLog.e(logTag, "releaseAssistant get obj id fail");
                ret = ZFAILED;
            }
            else
            {
                // Carries no fields. A release for an unmapped call allocates a fresh object just
                // to send it.
                UspMessage releaseReq = new UspMessage(instanceId, 79, 0, objId, 2);
                ret = releaseReq.send();
            }
        }
        return ret;
    }
    
    /** Returns the object id bound to the call, allocating one if needed; 0 on failure */
    private static int getObjId(int instanceId, long callId)
    {
        int objId = 0;
        // At most one object is mapped per call. A call id seen again after its entry was removed
        // gets a newly allocated object.
        if(callIdToObjId.containsKey(callId))
        {
            objId = callIdToObjId.get(callId);
        }
        else
        {
            objId = UspMediaRmt.objAlloc(instanceId, (int)callId);
            if(objId == 0)
            {
                objId = 0;
            }
            else
            {
                callIdToObjId.put(callId, objId);
            }
        }
        return objId;
    }
    
   private static UspSysCb sysCallback = new UspSysCb()
   {
        @Override
        public int onRecvMsg(UspMessage msg)
        {
            // The destination resource id serves as the call id, both for map lookups and in the
            // broadcast.
            long callId = msg.getDstResId();
            int status = msg.getUint(0, CAAS_MEDIA_RMT_STATUS_UNKNOWN);
            SciLog.d(logTag, "media rmt recv msg: " + msg.getMsg() + ", callId: " + callId + ", status: " + status);
            switch (msg.getMsg())
            {
                // share assistant result
                case 1:
                        // Any failure other than BUSY drops the object, so the next shareAssistant
                        // allocates a new one; success and BUSY keep it. For example, status 7
                        // frees and unmaps the object, while status 2 does not.
                        if(status != 0 && CAAS_MEDIA_RMT_STATUS_BUSY != status)
                        {
                            if(callIdToObjId.containsKey(callId))
                            {
                                UspMediaRmt.objFree(callIdToObjId.get(callId));
                                callIdToObjId.remove(callId);
                            }
                        }
                        // The broadcast goes out whatever the status, after any cleanup.
                        Intent shareAssistantIntent = new Intent(EVENT_CAAS_MEDIA_RMT_SHARE_ASSISTANT_STATUS);
                        shareAssistantIntent.putExtra(CAAS_MEDIA_RMT_IE_CALL_ID, callId);
                        shareAssistantIntent.putExtra(CAAS_MEDIA_RMT_IE_STATUS, status);
                        broadcastManager.sendBroadcast(shareAssistantIntent);
                        
                        SciLog.logNty(logTag, "send EVENT_CAAS_MEDIA_RMT_SHARE_ASSISTANT_STATUS, status: " + status);
                    break;
                
                // release assistant result
                case 3:
                        // Only success or TCP_CLOSED releases the object. Any other status leaves
                        // it mapped, so a later releaseAssistant reuses it.
                        if(status == 0 || CAAS_MEDIA_RMT_STATUS_TCP_CLOSED == status)
                        {
                            if(callIdToObjId.containsKey(callId))
                            {
                                UspMediaRmt.objFree(callIdToObjId.get(callId));
                                callIdToObjId.remove(callId);
                            }
                        }
                        Intent releaseAssistantIntent = new Intent(EVENT_CAAS_MEDIA_RMT_RELEASE_ASSISTANT_STATUS);
                        releaseAssistantIntent.putExtra(CAAS_MEDIA_RMT_IE_CALL_ID, callId);
                        releaseAssistantIntent.putExtra(CAAS_MEDIA_RMT_IE_STATUS, status);
                        broadcastManager.sendBroadcast(releaseAssistantIntent);
                        
                        SciLog.logNty(logTag, "send EVENT_CAAS_MEDIA_RMT_RELEASE_ASSISTANT_STATUS, status: " + status);
                    break;
                    
                // Other message types change no state and send nothing.
                default:
                    SciLog.i(logTag, "media rmt recv undeal msg: " + msg.getMsg());
                    break;
            }
            return 0;
        }
    };
   
   
}
