/*
 * Static pass-through to UspCfg for configuration module 39. Each setter and getter forwards the
 * key to UspCfg on the initial USP instance and returns its result unchanged. Setters log the key;
 * getters do not.
 */
package com.huawei.rcs.caasimb;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

public class CaasImbCfg
{
    private static final String logTag = CaasImbCfg.class.getName();
    
    /** IMB configuration module id */
    private static int cfgModuleId = 39;
    
    public static final int IMB_CFG_SERVER_ADDR   = 0; 
    public static final int IMB_CFG_SERVER_PORT   = 1; 
    public static final int IMB_CFG_TRANSFER_TYPE = 2; 
    
    public static int setUint(int cfg, int status)
    {
        SciLog.logApi(logTag, "setUint uiCfgName = " + cfg);
        return UspCfg.setUint(UspSys.getInitialInstanceId(), cfgModuleId, cfg, status);
    }
    
    public static int setString(int cfg, String params)
    {
        SciLog.logApi(logTag, "setString uiCfgName = " + cfg);
        return UspCfg.setString(UspSys.getInitialInstanceId(), cfgModuleId, cfg, params);
    }
    
    public static int getUint(int cfg)
    {
        return UspCfg.getUint(UspSys.getInitialInstanceId(), cfgModuleId, cfg);
    }
    
    public static String getString(int cfg)
    {
        return UspCfg.getString(UspSys.getInitialInstanceId(), cfgModuleId, cfg);
    }

}
