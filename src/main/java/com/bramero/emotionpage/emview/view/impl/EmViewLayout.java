/*
 * Hosts an emoji panel made of two horizontal RecyclerViews: a paged list of emoji packages fed by
 * EmotionAdapter, and a tab strip fed by TabAdapter. The two-argument constructor sizes grid items
 * from the physical screen width, inflates the layout, wires the views and adapters, and then
 * builds the view presenter with the Empresenter made in initView. Settling on a page highlights
 * and scrolls to the matching tab, and tapping a tab moves the pager through PagingScrollHelper.
 * Data arrives through the IEmview and IEmviewlayout callbacks, which post adapter updates or a
 * presenter refresh with runOnUiThread, so the context must be an Activity.
 */
package com.bramero.emotionpage.emview.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.emotionpage.BaseApplication;
import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.bean.EmojiList;
import com.bramero.emotionpage.empresenter.Empresenter;
import com.bramero.emotionpage.emview.IEmview;
import com.bramero.emotionpage.emview.presenter.IEmViewPresenter;
import com.bramero.emotionpage.emview.presenter.impl.EmViewPresenter;
import com.bramero.emotionpage.emview.util.PagingScrollHelper;
import com.bramero.vwechat.groupmanage.view.RecycleViewDivider;
import com.bramero.emotionpage.emview.util.SizeUtil;
import com.bramero.emotionpage.emview.view.IEmviewlayout;
import com.rennodor.component.emotion.R;

import java.util.LinkedHashMap;
import java.util.List;

public class EmViewLayout extends FrameLayout implements IEmviewlayout, IEmview {
    private RecyclerView motionView;
    private RecyclerView tabView;
    /**
     * Attached to motionView in initView; it reports the page index that drives tab selection and
     * moves to a page when a tab is tapped.
     */
    private PagingScrollHelper scrollHelper = new PagingScrollHelper();
    /**
     * Set only by the two-argument constructor; it is cast to Activity for every runOnUiThread
     * call, so any other context type throws ClassCastException.
     */
    private Context ctx;
    private EmotionAdapter eAdapter;
    private TabAdapter tAdapter;
    private IEmViewPresenter emViewPresenter;
    private Empresenter empresenter;
    private LinearLayoutManager TabLayoutManager;
    private LinearLayoutManager EmotionLayoutManager;

    private TextView progressTxt;
    private LinearLayout progressLayout;

    private RecyclerView.ItemDecoration defaultDivider;

    private int startPoint;

    /**
     * Package id that EmotionAdapter always shows as a grid, even when no download state is
     * recorded for it.
     */
    public static String SHOWTYPE_COLEMOJI = "col";

    /**
     * Package id for which EmotionAdapter picks the preset layout, PreViewHolder, instead of the
     * downloadable grid.
     */
    public static String SHOWTYPE_PREEMOJI = "pre";

    public static String SHOW_BUTTON_DELETE = "delete";


    public EmViewLayout(@NonNull Context context) {
        super(context);
    }

    public EmViewLayout(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);

        this.ctx = ctx;
        BaseApplication.getInstance().SetApplication(ctx);
        //计算item个数
        initItemsize();
        // Inflating adds the emotionview children to this FrameLayout, which initView then looks
        // up. initItemsize runs first so SizeUtil already holds its value when grid holders read
        // it for their column count.
        LayoutInflater.from(ctx).inflate(R.layout.emotionview, this);

        initView(ctx);

        // Must come after initView, which is what creates empresenter; any earlier, the presenter
        // would receive null.
        emViewPresenter = new EmViewPresenter(this, empresenter);

        tAdapter.setClick(new TabAdapter.itemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // A tab position is passed straight to the pager, so tab positions and page
                // indexes are expected to line up.
                scrollHelper.removeTo(pos);
            }
        });

        eAdapter.setRefreshListener(new EmotionAdapter.Callback() {
            @Override
            public void refresh() {
                // EmotionAdapter calls this after a package download succeeds or fails, so the
                // presenter reloads the pages and tabs.
                emViewPresenter.reFreshView();
            }
        });
    }

    public EmViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initItemsize() {
        WindowManager wm = (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
        Point outPoint = new Point();
        int width = 0;
        // 可能有虚拟按键的情况
        wm.getDefaultDisplay().getRealSize(outPoint);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //计算出屏幕的宽度,这取决于 x 值
        width = outPoint.x;
        // Pixel width divided by horizontal dpi gives the screen width in inches, which is cubed.
        // For example, 1080 px at 420 dpi is about 2.57 in, and the cube is about 17.0. The
        // division is floating point because xdpi is a float.
        double x = Math.pow(width / dm.xdpi, 3);
        SizeUtil.getInstance().setItemSize(x);
        Log.e("Resolution", "itemSize : " + SizeUtil.getInstance().getItemSize());
    }

    private void initView(Context ctx) {
        motionView = findViewById(R.id.recyclerview);
        progressTxt = findViewById(R.id.progress);
        progressLayout = findViewById(R.id.progressLayout);
        tabView = findViewById(R.id.tab_recyclerview);
        // Adds a 0.5 dp light-grey divider to the tab strip only; the emoji pager gets no
        // decoration.
        defaultDivider = new RecycleViewDivider(
                ctx, LinearLayoutManager.VERTICAL, (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.lightgrey));
        tabView.addItemDecoration(defaultDivider);


        // Created before TabAdapter, which takes it as an argument. It is kept in a field so the
        // constructor can pass the same instance to EmViewPresenter.
        empresenter = new Empresenter(this);
        eAdapter = new EmotionAdapter(ctx);
        tAdapter = new TabAdapter(empresenter);
        scrollHelper.setUpRecycleView(motionView);
        scrollHelper.setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
            @Override
            public void onPageChange(int index) {
                tAdapter.setClickTab(index);
                int curpos = tAdapter.getSize(index);
                // Scrolls the tab strip to one before the value TabAdapter.getSize gives for the
                // new page, so the selected tab is brought into view.
                tabView.scrollToPosition(curpos - 1);
            }
        });
        TabLayoutManager = new LinearLayoutManager(ctx);
        TabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabView.setLayoutManager(TabLayoutManager);

        EmotionLayoutManager = new LinearLayoutManager(ctx);
        EmotionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        motionView.setLayoutManager(EmotionLayoutManager);
        motionView.setAdapter(eAdapter);
        tabView.setAdapter(tAdapter);
    }

    /**
     * 显示提示
     */
    @Override
    public void ShowToast(String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 下载表情包失败
     */
    @Override
    public void downloadFailure(String data) {
    }

    /**
     * 下载表情包成功
     */
    @Override
    public void downloadSuccess() {
    }

    /**
     * 显示下载进度
     */
    @Override
    public void downloading(int prot) {
    }



    /**
     * 加载表情包主界面
     */
    @Override
    public void setEmtionView(final List<EmPackage> dateList) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole page list on the UI thread, whatever thread the presenter
                // calls from.
                eAdapter.setData(dateList);
            }
        });

    }

    /**
     * eAdapter exists only after the two-argument constructor has run initView. The listener is
     * read when a page binds, so pages already bound keep the listener they were given.
     */
    public void setItemClicklistener(EmotionAdapter.EmotionItemClickListener listener) {
        this.eAdapter.setListener(listener);
    }

    /**
     * 加载表情包tab页
     */
    @Override
    public void setTabView(final List<EmPackage> empagdate, final LinkedHashMap<String, Integer> pageSizeMap) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tabs receive both the package list and the per-package page counts keyed by
                // string, which TabAdapter uses to map pages to tabs.
                tAdapter.setData(empagdate, pageSizeMap);
            }
        });

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each time the panel is shown, the presenter reloads, so packages downloaded while it was
        // hidden appear.
        if (visibility == View.VISIBLE) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emViewPresenter.reFreshView();
                }
            });
        }
    }


    @Override
    public void updateChatImjioInfo(EmojiList emojiList) {

    }

    @Override
    public void updatePkg(List<EmPackage> empackge) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The passed list is not used; a package change only triggers a full reload
                // through the presenter.
                emViewPresenter.reFreshView();
            }

        });
    }
}
