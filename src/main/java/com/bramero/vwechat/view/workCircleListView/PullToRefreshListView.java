/*
 * A ListView with a pull-down header that refreshes through a four-value state machine driven by
 * touch events. onScroll and onScrollStateChanged record the first visible row and the scroll
 * state, so a pull can only begin at the top of the list. onTouchEvent compares the drag distance
 * with a threshold and moves between states. It widens the header by changing its top padding.
 * changeHeaderByState updates the arrow, progress bar and texts for each state. Releasing past the
 * threshold enters LOADING and calls the listener, and the header stays open until
 * onRefreshComplete or resetHeader returns it to DONE.
 */
package com.bramero.vwechat.view.workCircleListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The state values are 0 to 3: this constant plus the three declared after onTouchEvent.
     */
    private final static int RELEASE_TO_REFRESH = 1;
    private LayoutInflater inflater;

    private LinearLayout headView;

    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;

    // 箭头转向上
    private RotateAnimation rotateUpAnimation;
    // 箭头转下
    private RotateAnimation rotateDownAnimation;

    // 用于保证startY的值在一个完整的touch事件中只被记录一次
    private boolean isPulling;

    /**
     * Set by onScroll; 0 means the header row is the first visible item, which is the only
     * position where a pull may start.
     */
    private int firstVisibleItem;

    /**
     * Holds one of PULL_To_REFRESH, RELEASE_TO_REFRESH, LOADING or DONE, and changeHeaderByState
     * reads it to choose what to display.
     */
    private int state;

    /**
     * Set when entering RELEASE_TO_REFRESH so that falling back to PULL_To_REFRESH plays the down
     * rotation; cleared there or when the finger lifts.
     */
    private boolean isBack;

    /**
     * Natural measured height of the header; using its negative as top padding hides the header
     * entirely.
     */
    private int headContentHeight;

    /**
     * Top padding from the layout, restored during LOADING so the header shows at its normal size.
     */
    private int headPaddingTop;

    /**
     * Y position where the current pull began; the drag distance is always currentY - startY.
     */
    private int startY;

    /**
     * The last scroll state; RELEASE_TO_REFRESH is only entered while it is
     * SCROLL_STATE_TOUCH_SCROLL.
     */
    private int scrollState;

    public OnRefreshListener onRefreshListener;

    /**
     * Called once each time a release happens in RELEASE_TO_REFRESH and the state becomes LOADING.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // Rotates the arrow from 0 to -180 degrees around its centre in 100 ms; fillAfter keeps it
        // flipped when the animation ends.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(100);
        rotateUpAnimation.setFillAfter(true);

        // The reverse turn, from -180 back to 0, also held at its end position.
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(100);
        rotateDownAnimation.setFillAfter(true);

        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the view may have no layout params; measureView supplies
        // defaults in that case.
        headView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null);

        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        // 调整尺寸
        arrowImageView.setMinimumWidth(50);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

        headPaddingTop = headView.getPaddingTop();

        // The header is not attached yet, so it is measured by hand; otherwise getMeasuredHeight
        // would return 0.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();

        // A negative top padding equal to the header height pushes it out of sight until a pull
        // starts.
        headView.setPadding(headView.getPaddingLeft(), headContentHeight * -1, headView.getPaddingRight(),
                headView.getPaddingBottom());

        headView.invalidate();

        // 添加下拉刷新头部
        addHeaderView(headView);
        // Listening to our own scroll events keeps firstVisibleItem and scrollState current for
        // onTouchEvent.
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // isPulling ensures startY is recorded only once per gesture, and only when the
                // list is at the top.
                if (firstVisibleItem == 0 && !isPulling) {
                    startY = (int) event.getY();
                    isPulling = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // On release, PULL_To_REFRESH falls back to DONE because the drag was too short,
                // and RELEASE_TO_REFRESH starts loading and calls the listener; LOADING and DONE
                // stay unchanged.
                if (state != LOADING && state != DONE) {
                    if (state == PULL_To_REFRESH) {
                        state = DONE;
                        changeHeaderByState();
                    } else if (state == RELEASE_TO_REFRESH) {
                        state = LOADING;
                        changeHeaderByState();
                        invokeRefresh();
                    }
                }

                // Clearing these lets the next gesture record a fresh startY.
                isPulling = false;
                isBack = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getY();

                // Covers a drag that began lower in the list and reached the top during the move;
                // the pull then starts from the current position.
                if (!isPulling && firstVisibleItem == 0) {
                    isPulling = true;
                    startY = currentY;
                }

                // While LOADING, moves do not change the header, so the open header stays at full
                // size.
                if (state != LOADING && isPulling) {
                    if (state == RELEASE_TO_REFRESH) {

                        // The threshold is header height plus 20 px; with an 80 px header,
                        // dropping back to 60 px of drag returns to PULL_To_REFRESH, and a drag of
                        // 0 or less returns to DONE.
                        if ((currentY - startY) < headContentHeight + 20 && (currentY - startY) > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderByState();
                        } else if (currentY - startY <= 0) {
                            state = DONE;
                            changeHeaderByState();
                        }

                    } else if (state == PULL_To_REFRESH) {
                        // With an 80 px header, a drag of 100 px or more during touch scrolling
                        // switches to RELEASE_TO_REFRESH.
                        if ((currentY - startY) >= headContentHeight + 20 && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                            state = RELEASE_TO_REFRESH;
                            isBack = true;
                            changeHeaderByState();
                        } else if (currentY - startY <= 0) {
                            state = DONE;
                            changeHeaderByState();
                        }

                    } else if (state == DONE) {
                        // Any downward drag from DONE starts a pull.
                        if (currentY - startY > 0) {
                            state = PULL_To_REFRESH;
                            changeHeaderByState();
                        }

                    }

                    // 更新headView的size
                    if (state == PULL_To_REFRESH) {
                        // Padding is -height + drag; with an 80 px header and a 30 px drag it is
                        // -50, so 30 px of the header shows.
                        headView.setPadding(headView.getPaddingLeft(), -1 * headContentHeight + (currentY - startY),
                                headView.getPaddingRight(), headView.getPaddingBottom());
                        headView.invalidate();
                    }

                    // 更新headView的paddingTop
                    if (state == RELEASE_TO_REFRESH) {
                        // Same formula; past the threshold the padding becomes positive, e.g. a
                        // 120 px drag gives 40 px of space above the header content.
                        headView.setPadding(headView.getPaddingLeft(), currentY - startY - headContentHeight,
                                headView.getPaddingRight(), headView.getPaddingBottom());
                        headView.invalidate();
                    }
                }
                break;
        }

        // The event is always passed on, so normal list scrolling keeps working during a pull.
        return super.onTouchEvent(event);
    }

    final static int PULL_To_REFRESH = 0;
    final static int LOADING = 2;
    final static int DONE = 3;

    /**
     * 根据当前状态，调整界面显示
     */
    private void changeHeaderByState() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                // Clearing first makes the rotation restart from its start instead of continuing a
                // running animation.
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(rotateUpAnimation);

                tipsTextView.setText(R.string.pull_to_refresh_release_label);

                break;

            case PULL_To_REFRESH:

                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(rotateDownAnimation);

                }

                tipsTextView.setText(R.string.pull_to_refresh_pull_label);

                break;

            case LOADING:

                // Restores the layout's top padding so the header stays fully visible while the
                // refresh runs.
                headView.setPadding(headView.getPaddingLeft(), headPaddingTop, headView.getPaddingRight(),
                        headView.getPaddingBottom());
                headView.invalidate();

                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
                lastUpdatedTextView.setVisibility(View.GONE);

                break;

            case DONE:
                // Hides the header again with the same negative padding used in init.
                headView.setPadding(headView.getPaddingLeft(), headContentHeight * -1, headView.getPaddingRight(),
                        headView.getPaddingBottom());
                headView.invalidate();

                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                // Resets the arrow image for the next pull.
                arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                break;
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setLastUpdated(String lastUpdated) {
        // Setting the text also resets the header to DONE through resetHeader.
        lastUpdatedTextView.setText(lastUpdated);
        resetHeader();
    }

    public void resetHeader() {
        state = DONE;
        changeHeaderByState();
    }

    private void invokeRefresh() {
        // Without a listener, the header still enters LOADING and stays there until resetHeader is
        // called.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * 测量headView的width以及height
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 has UNSPECIFIED mode, so unless the params give a fixed width the
        // header is measured without a width limit.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured EXACTLY; MATCH_PARENT or WRAP_CONTENT are negative
        // and measure the header at its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /** Ends a refresh, showing when the list was last updated. */
    public void onRefreshComplete(String lastUpdated) {
        setLastUpdated(lastUpdated);
    }

    /**
     * Closes the header but leaves the last-updated text unchanged.
     */
    public void onRefreshComplete() {
        resetHeader();
    }
}
