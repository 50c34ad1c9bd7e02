/*
 * Shows a horizontally scrolling breadcrumb trail of names, built from a list of either WeixinInfo
 * or BaseContactBean entries. Each call to setWeixinNotes or setContactNotes moves the current
 * crumbs onto a reuse stack and adds one TextView per entry. It then gives the last crumb its own
 * color, removes that crumb's separator and scrolls to the right end. Taps on a crumb go to the
 * registered listener together with the crumb's position, which equals the entry's index in the
 * list that was passed in.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;
import java.util.Stack;

/**
 * 导航栏
 *
 * @ClassName AddressNavigationView
 * @PackageName com.bramero.vwechat.ui.address.weixin.adpter
 */
public class AddressNavigationView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * The scroll view's only child. Its children are the crumbs in list order, so a child's index
     * is also the list index of its entry.
     */
    LinearLayout crumbContainer;
    /**
     * Drawn to the right of each crumb as a separator. Field initializers run after super(...) and
     * before the constructor body, so initView can already read its minimum height.
     */
    private final Drawable separatorDrawable = getResources().getDrawable(R.drawable.bread_bg_1);
    private OnItemClickListener itemClickListener;
    /**
     * Holds crumb views taken off the screen by recycleCrumbViews. createCrumbView pops them
     * again, so views are reused instead of being inflated on every update.
     */
    private final Stack recycledViews = new Stack();


    public AddressNavigationView(Context context) {
        super(context);
        initView();
    }

    public AddressNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AddressNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void addWeixinCrumbs(List weixinInfo) {
        // The public setters take typed lists, so this unchecked cast only restates the element
        // type.
        for (WeixinInfo contactBean : (List<WeixinInfo>) weixinInfo) {
            crumbContainer.addView(createCrumbView(contactBean.getMemberName()));
        }
    }

    private void addContactCrumbs(List notes) {
        for (BaseContactBean contactBean : (List<BaseContactBean>) notes) {
            crumbContainer.addView(createCrumbView(contactBean.getName()));
        }
    }

    private View createCrumbView(String name) {
        TextView view = null;
        // A recycled view may be the former last crumb, whose separator highlightLastCrumb
        // removed. That is why the separator is put back here.
        if (!recycledViews.isEmpty()) {
            view = (TextView) recycledViews.pop();
            // restore separator
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, separatorDrawable, null);
        }
        if (view == null) {
            view = (TextView) View.inflate(getContext(), R.layout.address_navigation_item, null);
        }
        // The normal crumb color is set on every view, because a recycled view may still carry the
        // color given to the last crumb.
        view.setTextColor(Color.rgb(0x57, 0x80, 0xE3));
        // Every crumb shares this view as its click listener, and onClick tells crumbs apart by
        // their child index.
        view.setOnClickListener(this);
        view.setText(name);
        return view;
    }

    private void initView() {
        crumbContainer = new LinearLayout(getContext());
        crumbContainer.setOrientation(LinearLayout.HORIZONTAL);
        crumbContainer.setBackgroundResource(R.drawable.bread_bg_2);
        crumbContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The container's height is the separator drawable's minimum height. Its width wraps the
        // crumbs so that the scroll view can scroll when they overflow.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, separatorDrawable.getMinimumHeight());
        addView(crumbContainer, containerParams);
    }

    private void recycleCrumbViews() {
        // Views are collected by index before removeAllViews runs, so the loop sees a stable child
        // count.
        for (int i = 0; i < crumbContainer.getChildCount(); i++) {
            recycledViews.add(crumbContainer.getChildAt(i));
        }
        crumbContainer.removeAllViews();
    }

    private void highlightLastCrumb() {
        // This needs at least one crumb in the container. Both callers call it only after adding
        // crumbs from a non-empty list.
        TextView lastCrumb = (TextView) crumbContainer.getChildAt(crumbContainer.getChildCount() - 1);
        lastCrumb.setTextColor(Color.rgb(0x3f, 0x3f, 0x3f));
        lastCrumb.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // The scroll is posted so it runs after the new crumbs are laid out. An immediate
        // fullScroll would use the old content width.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (crumbContainer != null && itemClickListener != null) {
            // For crumbs A > B > C, tapping B reports index 1.
            int index = crumbContainer.indexOfChild(v);
            itemClickListener.onItemClick(v, index);
        }
    }

    /**
     * An empty list leaves the trail blank. Otherwise one crumb is built per contact name and the
     * last one is highlighted.
     */
    public void setContactNotes(List<BaseContactBean> notes) {
        if (crumbContainer != null) {
            recycleCrumbViews();
            if (!notes.isEmpty()) {
                addContactCrumbs(notes);
                highlightLastCrumb();
            }
        }
    }

    /**
     * 设置回调
     *
     * @param itemClickListener 回调
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Works the same as setContactNotes, but each crumb's label is the entry's member name.
     */
    public void setWeixinNotes(List<WeixinInfo> notes) {
        if (crumbContainer != null) {
            recycleCrumbViews();
            if (!notes.isEmpty()) {
                addWeixinCrumbs(notes);
                highlightLastCrumb();
            }
        }
    }

    /**
     * Receives the tapped crumb view and its index in the trail.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }


}
