/*
 * Click handler for one service cell. It reports the click to statistics, then opens H5Activity
 * with the service's name, path and id as extras.
 */
package com.zentezo.yellowpage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.H5Activity;

class GridCycleView$GridViewAdapter$1 implements View.OnClickListener {
    final GridCycleView$GridViewAdapter adapter;
    final ServiceEntity entity;

    GridCycleView$GridViewAdapter$1(GridCycleView$GridViewAdapter adapter, ServiceEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        // The report is sent before the activity is started.
        StatisticsReporter.report("firstpage", "service", this.entity.getId());
        // The intent is built with gridCycleView's context, but it is started through the
        // adapter's own context below.
        Intent intentTo = new Intent(adapter.gridCycleView.context, H5Activity.class);
        Bundle args = new Bundle();
        args.putString("title", this.entity.getName());
        args.putString("url", this.entity.getPath());
        // urltype 0 and lastPage "firstpage" are the same for every service cell.
        args.putInt("urltype", 0);
        args.putString("lastPage", "firstpage");
        args.putString("serviceId", this.entity.getId());
        intentTo.putExtras(args);
        adapter.context.startActivity(intentTo);
    }

}
