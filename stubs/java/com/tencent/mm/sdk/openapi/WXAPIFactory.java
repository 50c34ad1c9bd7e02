// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk), which no registry serves: the share requests
// the app builds; a request is handed to WeChat (a share intent to its package) only where a WeChat app is
// installed (IWXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            /**
             * When WeChat is installed and the app registered, the message goes to WeChat as a share
             * intent to its package: a text or a web page's link as the text, its title as the
             * subject, a picture's bytes in "imageData"; the scene and transaction ride along.
             */
            @Override
            public boolean sendReq(BaseReq req) {
                if (registered == null || !isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                WXMediaMessage message = send.message;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", registered)
                        .putExtra("scene", send.scene)
                        .putExtra("transaction", send.transaction)
                        .putExtra(Intent.EXTRA_SUBJECT, message.title)
                        .putExtra("description", message.description)
                        .putExtra("thumbData", message.thumbData);
                if (message.mediaObject instanceof WXImageObject) {
                    intent.setType("image/png").putExtra("imageData", ((WXImageObject) message.mediaObject).imageData);
                } else if (message.mediaObject instanceof WXWebpageObject) {
                    intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, ((WXWebpageObject) message.mediaObject).webpageUrl);
                } else if (message.mediaObject instanceof WXTextObject) {
                    intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, ((WXTextObject) message.mediaObject).text);
                } else {
                    return false;
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            /** No WeChat answer comes back to this stand-in: nothing in the intent is handled. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
