/*
 * Keeps one process-wide AKA callback and builds the reply to an AKA authentication request. The
 * callback sits in a static field: setAkaCallback replaces it and the protected getAkaCallback
 * reads it. setAkaAuthResponse returns 1 for a null result. Otherwise it returns the value of
 * whichever send call its switch reaches, or 1 if none runs, and logs that value.
 */
package com.huawei.rcs.login;

import com.huawei.rcs.caassys.CaasMessage;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciLogin;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

public class LoginAkaAuth {
	public static final int AKA_FAILED = 1;
	public static final int AKA_OK = 0;

	public static final int AKA_ALGORITHM_SUCCESS = 0; // success
	public static final int AKA_ALGORITHM_SYNC_FAILURE = 1; // failed of sync
	public static final int AKA_ALGORITHM_FAILURE = 2; // failed of other

	/**
	 * Because the field is static, the most recent setAkaCallback call wins for the whole process.
	 */
	private static CaasMessage.AkaCallback akaCallback;

	public static void setAkaCallback(CaasMessage.AkaCallback callback) {
		akaCallback = callback;
	}

	protected static CaasMessage.AkaCallback getAkaCallback() {
		return akaCallback;
	}

	public static int setAkaAuthResponse(AkaAuthResult result) {
		int iResult = 1;

		// A null result is logged and 1 is returned without anything being sent.
		if (result == null) {
			SciLog.logApi("AKA", "setAkaAuthRespnse akaResult is null");
		} else {
			switch (0) {
			case AKA_ALGORITHM_SUCCESS: {
				byte[] bRes = null;
				if (bRes == null) {
					SciLog.logApi("AKA", "procAkaAuthSuccess bRes is null");
				} else {
					iResult = SciLogin.sendAkaAuthResponse(AKA_ALGORITHM_SUCCESS, null,
							null);
				}
				break;
			}
			case AKA_ALGORITHM_SYNC_FAILURE: {
				byte[] bAuts = null;
				if (bAuts == null) {
					SciLog.logApi("AKA", "procAkaAuthSyncFail bAuts is null");
				} else {
					iResult = SciLogin.sendAkaAuthResponse(
							0, null, null);
				}
				break;
			}
			default: {
				// The USP message is addressed using the initial instance id and _LoginApi's USP
				// object id, and the send status becomes the result.
				int initialInstanceId = UspSys.getInitialInstanceId();
				UspMessage uspMsg = new UspMessage(initialInstanceId,
						50, 0, _LoginApi.getUspObjectId(), 1);
				iResult = uspMsg.send();
				break;
			}

			}
			SciLog.logApi("AKA", "setAkaAuthRespnse iResult: 0, errorCode: "
					+ iResult);
		}
		return iResult;
	}

	public static final class AkaAuthRequest {

	}

	public static final class AkaAuthResult {
	}

}
