/*
 * Logs the exception's class name under the "htl" tag and copies its message into the
 * transaction's errorMessage, swallowing any failure there.
 */
package com.selredex.apptrace.sdk.utils;

import android.util.Log;

import com.selredex.apptrace.sdk.HarvestErrorCodes;
import com.selredex.apptrace.sdk.TransactionState;

public class TransactionStateUtil implements HarvestErrorCodes {

    public static void setErrorMessage(TransactionState ts,Exception e) {
        Log.i("htl","TransactionStateUtil: Attempting to convert network exception "+e.getClass().getName()+" to error code.");
        try {
            ts.errorMessage = e.getMessage();
        }catch (Exception f){}
    }
}
