/*
 * Turns JSON replies from the server into results: a yes or no for the mark-upload, registration
 * and user-action calls, and a MarkNumber for a cloud lookup. Each method reads the "result" field
 * first. When that field is missing, it logs the "error" object's code and message (or the whole
 * object) and reports failure. None of the methods throws; a null reply or a parse problem comes
 * back as false or null.
 */
package com.zentezo.strangecallssdk.http;

import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import org.json.JSONObject;

public class DataParser {

    // 判断是否上报标记号码成功
    public static boolean isMarkSuccess(JSONObject jsonObject) {
        try {
            // -1 is the fallback when "result" is missing. A result of 1 means success, and any
            // other number, such as 0, returns false without logging. Only a missing result leads
            // to the error branch.
            int result = jsonObject.optInt("result", -1);
            if (result != -1) {
                // 标记成功
                return result == 1;

            } else {
                JSONObject errorObject = jsonObject.optJSONObject("error");
                // 标记失败
                if (errorObject != null) {
                    String code = errorObject.optString("code", "");
                    String message = errorObject.optString("message", "");
                    StrangeLog.info("DataParser", "标记号码失败：错误码-" + code + "错误信息-" + message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 解析云端远程查询结果
    public static MarkNumber parseMarkNumber(JSONObject jsonObject) {
        try {
            JSONObject resultObject = jsonObject.optJSONObject("result");
            if (resultObject != null) {
                MarkNumber markNumber = new MarkNumber();
                // Missing fields fall back to empty strings and a count of 0. Because source is
                // therefore never null, the equals call below cannot throw.
                markNumber.number = resultObject.optString("phone", "");
                markNumber.tag = resultObject.optString("mark", "");
                markNumber.source = resultObject.optString("source", "");
                markNumber.count = resultObject.optInt("markNum", 0);
                markNumber.logo = resultObject.optString("logo", "");
                // Only a source equal to SOURCE_LOCAL gives TYPE_LOCAL; any other value, including
                // an empty one, gives TYPE_CLOUD.
                if (markNumber.source.equals(MarkNumber.SOURCE_LOCAL)) {
                    markNumber.type = MarkNumber.TYPE_LOCAL;
                } else {
                    markNumber.type = MarkNumber.TYPE_CLOUD;
                }
                return markNumber;

            } else {
                JSONObject errorObject = jsonObject.optJSONObject("error");
                // 查询失败
                if (errorObject != null) {
                    String code = errorObject.optString("code", "");
                    String message = errorObject.optString("message", "");
                    StrangeLog.info("DataParser", "查询云端标记失败：错误码-" + code + "错误信息-" + message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析注册用户接口的data数据
     */
    public static boolean isRegisterSuccess(JSONObject resRegister) {
        if (resRegister == null) {
            return false;
        }
        // The result is read as a string, so only exactly "1" counts as success; a numeric 1 in
        // the JSON also reads as "1". For example, "0" or "true" returns false without reaching
        // the error branch.
        String result = resRegister.optString("result", "");
        if (!TextUtils.isEmpty(result)) {
            // 注册成功
            return "1".equals(result);
        } else {
            JSONObject errorJO = resRegister.optJSONObject("error");
            if (errorJO != null) {
                // 其余错误
                StrangeLog.info("parseRegisterData", errorJO.toString());
            }
        }
        return false;
    }

    /**
     * 解析上传用户操作接口的data数据
     */
    public static boolean isUserActionSuccess(JSONObject resRegister) {
        if (resRegister == null) {
            return false;
        }
        // Follows the same rules as isRegisterSuccess; only the log tag differs.
        String result = resRegister.optString("result", "");
        if (!TextUtils.isEmpty(result)) {
            // 上传成功
            return "1".equals(result);
        } else {
            JSONObject errorJO = resRegister.optJSONObject("error");
            if (errorJO != null) {
                // 其余错误
                StrangeLog.info("parseUserActionData", errorJO.toString());
            }
        }
        return false;
    }
}
