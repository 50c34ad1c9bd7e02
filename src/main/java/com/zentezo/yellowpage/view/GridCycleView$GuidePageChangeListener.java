package com.zentezo.yellowpage.view;

final class GridCycleView$GuidePageChangeListener implements AutoNotifyViewPager$OnPageChangeListener {
    GridCycleView$GuidePageChangeListener(GridCycleView gridView) {
        this.gridView = gridView;
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageSelected(int arg0) {
        // Stored before onPageChanged runs, so that callback already sees the new page.
        this.gridView.currentPage = arg0;
        this.gridView.onPageChanged(arg0);
    }
    final GridCycleView gridView;
}
