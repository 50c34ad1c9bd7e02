/*
 * Same pass-through pattern as the IMB config wrapper, but for configuration module 37. Each
 * method forwards to UspCfg on the initial USP instance and returns its result unchanged; only
 * setters log.
 */
package com.huawei.rcs.caasimbs;

import com.huawei.sci.SciLog;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

public class CaasImbsCfg
{
    private static final String logTag = CaasImbsCfg.class.getName();
    
    /** IMBS configuration module id */
    private static int cfgModuleId = 37;
    
    public static final int IMBS_CFG_SERVER_ADDR = 0; 
    public static final int IMBS_CFG_SERVER_PORT = 1; 
    public static final int IMBS_CFG_TRANSTYPE = 2; 
    /**
     * These values equal the address and port key numbers. They belong in setUint's value
     * argument; passed as cfg, they would select those keys instead.
     */
    public static final int IMBS_TRANSTYPE_HTTP = 0; 
    public static final int IMBS_TRANSTYPE_HTTPS = 1; 
    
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
