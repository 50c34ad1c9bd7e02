/*
 * Click handler for one catalog cell. While NumberDao reports no rows it shows a "data loading"
 * toast; otherwise it opens NumSvcPageActivity for the clicked catalog.
 */
package com.zentezo.yellowpage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.db.NumberDao;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.main.NumSvcPageActivity;

import java.util.ArrayList;

class SvcTableLayout$1 implements View.OnClickListener {
    final SvcTableLayout layout;
    final ArrayList list;
    final LinearLayout linearLayout;

    SvcTableLayout$1(SvcTableLayout layout, ArrayList arrayList, LinearLayout linearLayout) {
        this.layout = layout;
        this.list = arrayList;
        this.linearLayout = linearLayout;
    }

    @Override
    public void onClick(View v) {
        // A count of zero or less is treated as data not yet imported, so no page is opened.
        if(NumberDao.getInstance(this.layout.context).getCount() <= 0) {
            CenterToast.getInstance(this.layout.context).show("数据加载中...");
        } else {
            // The clicked LinearLayout's view id is used as the list index, so each cell's id must
            // equal its position. For example, id 2 selects the third catalog.
            CatalogEntity entity = (CatalogEntity)this.list.get(this.linearLayout.getId());
            // catalogName and intent are stored on the shared layout and overwritten on every
            // click.
            this.layout.catalogName = entity.getName();
            String catalogId = entity.getCatalogId();
            // The click is reported before the extras are built and the activity is started.
            StatisticsReporter.report("firstpage", "catalog", catalogId);
            Bundle args = new Bundle();
            args.putString("title", this.layout.catalogName);
            args.putString("lastPage", "firstpage");
            args.putString("catalogId", catalogId);
            this.layout.intent = new Intent(this.layout.context, NumSvcPageActivity.class);
            this.layout.intent.putExtras(args);
            this.layout.context.startActivity(this.layout.intent);
        }
    }
}
