/*
 * Click handler bound to one ad page that reports the ad at its captured position to
 * adapter.listener.
 */
package com.zentezo.yellowpage.view;

import android.view.View;

import com.zentezo.yellowpage.entity.ADsEntity;

class ImageCycleView$ImageCycleAdapter$1 implements View.OnClickListener {
    final ImageCycleView$ImageCycleAdapter adapter;
    final int position;

    ImageCycleView$ImageCycleAdapter$1(ImageCycleView$ImageCycleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position is fixed at construction, so adList must still hold that index and listener
        // must be non-null when the click arrives.
        adapter.listener.onImageClick((ADsEntity) adapter.adList.get(this.position), this.position, v);
    }

}
