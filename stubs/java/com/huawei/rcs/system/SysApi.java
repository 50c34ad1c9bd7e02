package com.huawei.rcs.system;

import com.huawei.rcs.stg.NatStgHelper;
import com.huawei.rcs.tls.DefaultTlsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Huawei RCS SDK's system module (its native core can't be had here): it keeps the
 * helpers, custom parameters and client version the app hands it.
 */
public class SysApi {
    private static NatStgHelper stgHelper;
    private static DefaultTlsHelper tlsHelper;
    private static final Map<Long, String> customParas = new HashMap<Long, String>();
    private static String dmVersion;

    public static void loadStg(NatStgHelper helper) {
        stgHelper = helper;
    }

    public static void loadTls(DefaultTlsHelper helper) {
        tlsHelper = helper;
    }

    public static void setCustomPara(long key, String value) {
        customParas.put(key, value);
    }

    public static void setDMVersion(String version) {
        dmVersion = version;
    }
}
