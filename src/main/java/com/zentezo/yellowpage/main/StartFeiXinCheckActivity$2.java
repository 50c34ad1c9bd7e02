/*
 * Handles taps on the activity's service list by reading the tapped entry's service type,
 * reporting the tap, and then either opening a balance or data-usage query screen or, when there
 * is no network, falling back to an alert or the SMS path. It writes the chosen title and intent
 * into the activity's package-visible fields and then adds the shared extras from those fields, so
 * the listener and the activity share that state.
 */
package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.utils.TelephonyUtils;

class StartFeiXinCheckActivity$2 implements AdapterView.OnItemClickListener {
    final StartFeiXinCheckActivity activity;

    StartFeiXinCheckActivity$2(StartFeiXinCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes svcsList directly; this lines up because the adapter is built over
        // that same list.
        SvcsEntity svcsEntity = this.activity.svcsList.get(position);
        ServiceEntity service = svcsEntity.getServiceEntity();
        if ("yecx".equals(service.getType())) {
            StatisticsReporter.reportEvent("secondpage", "service", "yecx");
            if (TelephonyUtils.isNetworkAvailable()) {
                this.activity.title = service.getName();
                this.activity.intent = new Intent(this.activity, BalanceCheckActivity.class);
                this.activity.intent.putExtra("phoneNumber", this.activity.phoneNumber);
                this.activity.intent.putExtra("type", "yecx");
            } else if (ContextCompat.checkSelfPermission(this.activity, "android.permission.SEND_SMS") != 0) {
                ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.SEND_SMS"}, 104);
                return;
            } else {
                this.activity.showSmsConfirmDialog();
                return;
            }
        } else if ("llcx".equals(service.getType())) {
            StatisticsReporter.reportEvent("secondpage", "service", "llcx");
            if (TelephonyUtils.isNetworkAvailable()) {
                this.activity.title = service.getName();
                this.activity.intent = new Intent(this.activity, FlowCheckActivity.class);
                this.activity.intent.putExtra("phoneNumber", this.activity.phoneNumber);
                this.activity.intent.putExtra("type", "llcx");
            } else {
                this.activity.showAlert("请检查网络是否正常启用，再进行查询！");
                return;
            }
        }
        // Extras used by both query screens are added after the branches, so each branch only sets
        // its own target class and type.
        this.activity.intent.putExtra("lastPage", "secondpage");
        this.activity.intent.putExtra("title", this.activity.title);
        this.activity.startActivity(this.activity.intent);
    }
}
