/*
 * A clickable text span that opens its URL in ServiceBrowserActivity. When the URL contains
 * "ipswdh" in any letter case, it posts WorksEventBus(2) on the default EventBus instead of
 * opening the page.
 */
package com.bramero.vwechat.ui.common;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class MyURLSpan extends ClickableSpan {

    private String mUrl;
    private Context ctx;

    public MyURLSpan(Context ctx, String url) {
        mUrl = url;
        this.ctx = ctx;
    }

    @Override
    public void onClick(View widget) {
        // An empty URL makes the click do nothing.
        if (StringUtils.isNotEmpty(mUrl)) {
            if (mUrl.toLowerCase().contains("ipswdh") ) {
                EventBus.getDefault().post(new WorksEventBus(2));
            }else {
                Intent intent = new Intent(ctx, ServiceBrowserActivity.class);
                intent.putExtra("url",mUrl);
                intent.putExtra("hideRight",true);
                ctx.startActivity(intent);
            }
        }

    }
}
