/*
 * Dialog ids that DialogUtil.onCreateDialog switches on. The values must stay distinct because
 * they are used as case labels.
 */
package com.bramero.voipapp.util;

public final class SystemConstant {
    
    public static final int DATA_LOADING = 1000;
    public static final int TIME_DIALOG_ID = 2000;
    public static final int DATE_DIALOG_ID = 20001;
	public static final int ALERT_DIALLOG=1002;
	public static final int IMAGE_LOADING=1003;

}
