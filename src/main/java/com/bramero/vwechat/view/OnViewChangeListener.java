package com.bramero.vwechat.view;

/**
 * Told which page a paged view now shows.
 */
public interface OnViewChangeListener {
    void onViewChanged(int position);
}
