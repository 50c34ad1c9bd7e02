package com.bramero.voipapp.util.CommonAdapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * Puts a grid of the given number of columns into the LinearLayout with the given id.
 */
public class MGridViewOnLinear {
    public GridView mGridView;

    public MGridViewOnLinear(Activity activity, int linearLayoutId, int numColumns) {
        LinearLayout layout = (LinearLayout) activity.findViewById(linearLayoutId);
        layout.removeAllViews();
        mGridView = new GridView(activity);
        mGridView.setNumColumns(numColumns);
        layout.addView(mGridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
