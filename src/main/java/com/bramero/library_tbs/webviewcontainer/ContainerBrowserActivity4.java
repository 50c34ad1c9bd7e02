/*
 * Browser container screen that records itself in ContainersBrowser by firstUrl on create, reloads
 * firstUrl for a new intent carrying "reload" true, and removes the record on destroy.
 */
package com.bramero.library_tbs.webviewcontainer;

import android.content.Intent;
import android.os.Bundle;

import com.bramero.library_tbs.view.ServiceBrowserActivity;

public class ContainerBrowserActivity4 extends ServiceBrowserActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContainersBrowser.add(firstUrl, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the extra, or with it false, the page already showing is left as is.
        if(intent.getBooleanExtra("reload", false)){
            webView.loadUrl(firstUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContainersBrowser.remove(firstUrl);
    }
}
