/*
 * Mirrors page selection into the owning GridCycleView and ignores scroll events.
 */
package com.zentezo.yellowpage.view;

final class GridCycleView$GuidePageChangeListener implements AutoNotifyViewPager$OnPageChangeListener {
    GridCycleView$GuidePageChangeListener(GridCycleView gridView) {
        this.gridView = gridView;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // currentPage is set first, so it already holds the new index when onPageChanged runs.
        this.gridView.currentPage = position;
        this.gridView.onPageChanged(position);
    }
    final GridCycleView gridView;
}
