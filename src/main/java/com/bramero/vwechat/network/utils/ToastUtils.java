/*
 * Shows a toast through OnToast, preferring the response's description; if that is missing or
 * empty, it uses the default text. If both are empty, nothing is shown.
 */
package com.bramero.vwechat.network.utils;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.network.view.OnToast;
import com.rennodor.utils.StringUtils;

public class ToastUtils {

    public static void showResponseToast(OnToast onToast, HttpResponse response, String defaultToastStr) {
        if (response != null && !StringUtils.isEmpty(response.getResponseDesc())) {
            onToast.showToast2(response.getResponseDesc());
        } else if (StringUtils.isNotEmpty(defaultToastStr)) {
            onToast.showToast2(defaultToastStr);
        }
    }

}
