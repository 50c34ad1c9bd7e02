/*
 * Photo tap listener that closes the screen hosting the given ImageDetailFragment whenever the
 * photo is tapped.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class ImageDetailFragment$1 implements PhotoViewAttacher.OnPhotoTapListener {
    /**
     * Held so the tap handler can reach the hosting activity.
     */
    final ImageDetailFragment fragment;

    ImageDetailFragment$1(ImageDetailFragment detailFragment) {
        super();
        fragment = detailFragment;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        fragment.getActivity().finish();
    }
}
