/*
 * Integer result codes, with SUCCESS as 1000 and the rest as error codes. They are compile-time
 * constants, so they can be compared with == or used as switch labels.
 */
package com.bramero.voipapp.util;

public final class ExceptionConstant {
	public static final int SUCCESS = 1000;
	
	public static final int SYSTEM_ERROR = 1001;
	
	public static final int NETWORK_ERROR = 1002;
	
	public static final int TOO_FAST = 1003;

	public static final int NO_LOGIN = 1004;

	public static final int PASSWORK_ERROR = 10029;

	public static final int SIP_ERROR = 10099;

	public static final int QIYE_ZHUXIAO = 10086;

	public static final int IMSI_ERROR = 10090;

}
