/*
 * Shows a catalog's services and common numbers as up to three swipeable tab pages. On create it
 * reads the catalog id from the intent, shows a loading dialog and runs buildSvcList on
 * App.executor; the worker then posts message 1020 to mHandler, which on the main thread dismisses
 * the dialog and calls setupTabs, then setupPager. setupTabs must come first, because it fills the
 * fragments array and the cursor geometry that SvcPagerAdapter and SvcOnPageChangeListener read
 * from the activity's fields. The order of services and numbers follows index ids from ConfigStore
 * text, with bundled assets as the fallback.
 */
package com.zentezo.yellowpage.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.db.CatalogDao;
import com.zentezo.yellowpage.db.ConfigStore;
import com.zentezo.yellowpage.db.NumberDao;
import com.zentezo.yellowpage.db.ServiceDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.parser.IndexParser;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.CustomActionBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class NumSvcPageActivity extends CustomActionBarActivity {
    private LinearLayout tabStrip;
    TextView tabTitle1, tabTitle2, tabTitle3;
    private ImageView cursor3;
    ImageView cursor1;

    /** 最近创建的页面碎片*/
    private NumSvcPageFragment currentFragment;

    /** 左上角返回控件上需要显示的内容*/
    private String backLabel = "返回";

    /** 本页面上需要显示的内容*/
    ArrayList<SvcsEntity> svcList = new ArrayList<>();

    /** 电信服务分页list*/
    private ArrayList<ArrayList<SvcsEntity>> svcPages = new ArrayList<ArrayList<SvcsEntity>>();

    /** 每个分页对应的catalog名称*/
    private ArrayList<String> pageTitles = new ArrayList<String>();

    /** ViewPager*/
    ViewPager viewPager;

    /** 获取上一级页面传过来的catalogId*/
    String catalogId;

    /** 服务详情页的根地址*/
    private String baseUrl = CommonConstants.DETAIL_BASE_URL;

    /** ActionBar*/
    private CustomActionBar actionBar8;

    private String lastPage;
    ProgressDialog loadingDialog = null;

    private ArrayList<CatalogEntity> catalogs;

    /**
     * Number of tabs shown. setupTabs clamps it to 1..3, and setupCursor divides the screen width
     * by it.
     */
    int pageCount = 0;

    /** 存储碎片段的列表*/
    Fragment[] fragments = new Fragment[1];

    /** 游标的宽度*/
    int cursorWidth;
    /** 游标的偏移量*/
    int cursorOffset = 0;
    /** 用于处理通过手势划动viewpager时头部title的颜色*/
    int currentIndex = 0;

    /**
     * 本类的Handler
     */
    Handler mHandler = new Handler() {

        // The handler is created along with the activity, so this runs on the main thread. Message
        // 1020 is posted by the worker in readIntent once buildSvcList has finished, so svcPages
        // and pageTitles are complete when they are read here.
        @Override
        public void handleMessage(Message msg) {// 当handler接受到来自线程的消息时，会调用该方法
            if (msg.what == 1016) {// 数据加载失败

                loadingDialog.dismiss();
                CenterToast.getInstance(NumSvcPageActivity.this).show("数据加载失败...");
            }

            if (msg.what == 1020) {// 加载页面信息请求成功
                loadingDialog.dismiss();
                // setupTabs must run before setupPager: the adapter reads fragments, and the page
                // listener copies cursorWidth and cursorOffset in its constructor.
                setupTabs();
                setupPager();
            }
        }

    };

    /**
     * 组建电信服务和热线列表
     */
    final ArrayList<SvcsEntity> buildSvcList(String catalogId) {
        // Clearing first means a repeated build replaces the pages instead of appending to them.
        svcPages.clear();
        pageTitles.clear();
        //所有服务
        ArrayList<SvcsEntity> svcs = new ArrayList<SvcsEntity>();
        ArrayList<ServiceEntity> svcsTemp = ServiceDao.getInstance(this).getServices(catalogId);
        ArrayList<SvcsEntity> svcs1Temp = new ArrayList<SvcsEntity>();
        HashMap<String, SvcsEntity> svcs2Temp = new HashMap<String, SvcsEntity>();
        // Each sub-catalog of catalogId becomes a candidate page below; when there are none, the
        // else branch builds a single page.
        catalogs = CatalogDao.getInstance(App.getContext()).getCatalogs(catalogId);
        if (svcsTemp != null && !svcsTemp.isEmpty()) {
            // Null or empty index text leaves the services in database order.
            ArrayList<String> indexList = loadIndexIds(catalogId);
            if(indexList != null && indexList.size()>0){
                for(int x=0;x<indexList.size();x++){
                    String indexStr = indexList.get(x);
                    // Moves the service whose id ends each index entry into slot x by swapping.
                    // Example: index [..s3, ..s1] and services [s1,s2,s3]: x=0 swaps slots 0 and 2
                    // to give [s3,s2,s1], then x=1 swaps slots 1 and 2 to give [s3,s1,s2]. Entries
                    // with no match leave slot x unchanged, and the x bound stops once the index
                    // is longer than the list.
                    for(int y=0;y<svcsTemp.size() && x<svcsTemp.size();y++){
                        ServiceEntity temp = svcsTemp.get(y);
                        if(indexStr.endsWith(temp.getId())){
                            svcsTemp.set(y, svcsTemp.get(x));
                            svcsTemp.set(x, temp);
                            break;
                        }
                    }
                }
            }
            // 生成带类型的电信服务列表，代驾和附近休闲娱乐单独存放
            for (int i = 0; i < svcsTemp.size(); i++) {
                ServiceEntity serv = svcsTemp.get(i);
                SvcsEntity temp = new SvcsEntity();
                temp.setServiceEntity(serv);
                temp.setType(0);
                svcs.add(temp);

                if (!serv.getName().equals("代驾")) {
                    svcs1Temp.add(temp);
                } else {
                    svcs2Temp.put("代驾", temp);
                }
                if (serv.getName().equals("附近休闲娱乐")) {
                    svcs2Temp.put("附近休闲娱乐", temp);
                }
            }
        }
        
        // 处理常用号码列表
        if (catalogs != null && catalogs.size() > 0) {
            for (int i = 0; i < catalogs.size(); i++) {// 按照catalog存储常用号码
                // 将电信服务按照需求放到每个pager里的list中
                ArrayList<SvcsEntity> pageSvcList = new ArrayList<SvcsEntity>();
                // 每个pager根据名字加载不同的电信服务
                String cognoId = catalogs.get(i).getCatalogId();
                // A catalog whose name contains "代驾" gets the held-back service first; coffee-shop
                // and KTV catalogs get "附近休闲娱乐" first.
                if (catalogs.get(i).getName().contains("代驾")) {
                    pageSvcList.add((SvcsEntity) svcs2Temp.get("代驾"));
                }
                if (catalogs.get(i).getName().contains("咖啡厅") || catalogs.get(i).getName().contains("KTV")) {
                    pageSvcList.add((SvcsEntity) svcs2Temp.get("附近休闲娱乐"));
                }

                // 加载号码信息，并加载到svcList中
                ArrayList<NumberEntity> numberList = NumberDao.getInstance(this).getNumbers(cognoId);

                // 以下按照索引表中的顺序，放置常用号码；
                if (numberList != null && numberList.size() > 0) {
                    // Same swap ordering as for services, but matched against each number's
                    // pageId.
                    ArrayList<String> indexList = loadNumberIds(cognoId);
                    if(indexList != null && indexList.size()>0){
                        for(int x=0;x<indexList.size();x++){
                            String indexStr = indexList.get(x);
                            for(int y=0;y<numberList.size() && x<numberList.size();y++){
                                NumberEntity number = numberList.get(y);
                                if(indexStr.endsWith(number.getPageId())){
                                    numberList.set(y, numberList.get(x));
                                    numberList.set(x, number);
                                    break;
                                }
                            }
                        }
                    }
                    // 分类标题
                    SvcsEntity titleLabel = new SvcsEntity();
                    // A type 2 heading row is added only when the catalog has numbers, so a
                    // catalog without numbers gets no heading.
                    titleLabel.setType(2);
                    titleLabel.setTypeName(catalogs.get(i).getName());
                    svcs.add(titleLabel);
                    pageSvcList.add(titleLabel);

                    // 逐条加入号码
                    for (int j = 0; j < numberList.size(); j++) {
                        NumberEntity number = numberList.get(j);

                        SvcsEntity tp = new SvcsEntity();
                        tp.setNumberEntity(number);
                        tp.setType(1);
                        svcs.add(tp);
                        pageSvcList.add(tp);
                    }
                }
                // 将每个catalog下的数据放到对应的页面中
                if (i == 0) {
                    svcs1Temp.addAll(pageSvcList);
                    svcPages.add(svcs1Temp);
                    pageTitles.add(catalogs.get(i).getName());
                } else {
                    if (pageSvcList.size() > 0) {
                        svcPages.add(pageSvcList);
                        pageTitles.add(catalogs.get(i).getName());
                    }
                }
            }
        } else {
            // 分类标题
            SvcsEntity titleLabel = new SvcsEntity();
            titleLabel.setType(2);
            titleLabel.setTypeName("常用号码");
            svcs.add(titleLabel);
            ArrayList<NumberEntity> numberList = NumberDao.getInstance(this).getNumbers(catalogId);
            // 逐条加入号码
            if (numberList != null && numberList.size() > 0) {
                for (int i = 0; i < numberList.size(); i++) {
                    NumberEntity number = numberList.get(i);

                    SvcsEntity tp = new SvcsEntity();
                    tp.setNumberEntity(number);
                    tp.setType(1);
                    svcs.add(tp);
                }
            }
            // Both branches add at least one page, so setupTabs can always read svcPages.get(0).
            svcPages.add(svcs);
        }
        // svcList is the flat list of all rows across every page. This runs on the worker thread.
        svcList.clear();
        svcList.addAll(svcs);
        return svcList;
    }
    
    /**获取常用号码索引表的所有id*/
    private ArrayList<String> loadNumberIds(String cataId) {
        // Returns null when neither ConfigStore nor the asset gives any text; callers then keep
        // database order.
        String originalNumberInfo = loadText("asp_yp_numbers.txt");
        ArrayList<String> idList = null;
        if (!TextUtils.isEmpty(originalNumberInfo)) {
            new IndexParser();
            idList = IndexParser.parseNumberIds(originalNumberInfo, cataId);
        }
        return idList;
    }
    
    /**获取电信服务索引表的所有id*/
    private ArrayList<String> loadIndexIds(String cataId) {
        // Index text for services; it has the same null rule as loadNumberIds.
        String originalIndexInfo = loadText("asp_yp_index.txt");
        ArrayList<String> idList = null;
        if (!TextUtils.isEmpty(originalIndexInfo)) {
            new IndexParser();
            idList = IndexParser.parseServiceIds(originalIndexInfo, cataId);
        }
        return idList;
    }
    
    /**
     * Reads a bundled asset and joins its lines with no separator. It returns null on any
     * exception (for example a missing asset) and "" for an empty file.
     */
    private String readAsset(String configfile) {
        
        String result = "";
        try {
            InputStream is = this.getResources().getAssets().open(configfile);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line;
            StringBuilder builder = new StringBuilder(result);
            while ((line = br.readLine()) != null) {
                    builder.append(line);
            }
            result = builder.toString();
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }
    /**
     * A config stored under the file's name wins; only a null or empty value falls back to the
     * bundled asset.
     */
    private String loadText(String configfile){
        String originalNumberInfo = ConfigStore.getInstance(this).getConfig(configfile);
        if (originalNumberInfo == null || ("").equals(originalNumberInfo)) {
            originalNumberInfo = readAsset(configfile);
        }
        return originalNumberInfo;
    }

    /**
     * Page 0 is selected so the pager matches currentIndex 0 and the highlighted first tab.
     */
    final void setupPager() {
        SvcPagerAdapter adapter = new SvcPagerAdapter(this, getSupportFragmentManager());

        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new SvcOnPageChangeListener(this));
    }

    /**
     * backLabel was already replaced by the intent's "title" extra, because readIntent runs before
     * this.
     */
    private void setupActionBar() {
        actionBar8 = this.getCustomActionBar();
        actionBar8.setTextTitle(backLabel);
        // 返回
        actionBar8.setBackListener(new BackListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });}

    /**
     * 初始化游标
     */
    private void setupCursor() {

        // The cursor is 60dp wide; each tab is screenW / pageCount pixels wide.
        cursorWidth = ApplicationUtils.dipToPx(this, 60.0F);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        // Centers the cursor under the first tab. Example: 1080px screen, 3 pages, 180px cursor
        // gives (360 - 180) / 2 = 90. Integer division drops any remainder.
        cursorOffset = (screenW / pageCount - cursorWidth) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);

        // Only cursor1 moves between tabs; cursor3 is hidden or gone.
        cursor1.setImageMatrix(matrix);
    }

    /**
     * 创建Loading窗口
     */
    private void createLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在拼命加载...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /** 显示几个Tab*/
    final void setupTabs() {
        // 0 or 1 page shows no strip, 2 pages hide the third tab, and 3 or more show three tabs.
        // Pages beyond the third get no fragment.
        pageCount = svcPages.size();
        if (pageCount < 2) {
            pageCount = 1;
            tabStrip.setVisibility(View.GONE);
        } else if (pageCount > 2) {
            pageCount = 3;
            tabStrip.setVisibility(View.VISIBLE);
            tabTitle3.setVisibility(View.VISIBLE);
            // INVISIBLE keeps cursor3's space in the layout, whereas the two-page case removes it
            // with GONE.
            cursor3.setVisibility(View.INVISIBLE);
        } else {
            tabStrip.setVisibility(View.VISIBLE);
            tabTitle3.setVisibility(View.GONE);
            cursor3.setVisibility(View.GONE);
        }

        // 从catalog表中数据为viewpager中的每个页面生成title
        fragments = new Fragment[pageCount];

        for (int i = 0; i < pageCount; i++) {
            // 封装页面列表，预先缓存页面数据
            currentFragment = new NumSvcPageFragment();

            Bundle args = new Bundle();
            args.putString("catalogId", catalogId);
            args.putInt("pageId", i);
            // Each fragment receives its page rows through arguments and reads them back in
            // onCreateView.
            args.putSerializable("svclist", svcPages.get(i));
            currentFragment.setArguments(args);

            fragments[i] = currentFragment;
            String title = "";
            // Titles are set only when there are several pages from catalogs. "热线" is stripped
            // (for example "出租车热线" becomes "出租车"), and "租车" becomes "打车租车".
            if (svcPages != null && svcPages.size() > 1) {
                if (catalogs != null && catalogs.size() > 0) {
                    title = pageTitles.get(i);
                    // 显示页数有可能不包含catalog名称，此时需要将catalog表中的内容显示出来。
                    if (title.contains("热线")) {
                        title = title.replace("热线", "");
                    }
                    if(title.equals("租车")){
                        title = "打车"+title;
                    }
                    if (i == 0) {
                        tabTitle1.setText(title);
                    } else if (i == 1) {
                        tabTitle2.setText(title);
                    } else if (i == 2) {
                        tabTitle3.setText(title);
                    }
                }
            }

        }
        // Runs after pageCount has its final value, because the cursor offset divides by it.
        setupCursor();
    }

    /**
     * Reads "title", "lastPage" and "catalogId", then starts the list build off the main thread.
     */
    private void readIntent() {
        Intent intent = getIntent();
        backLabel = intent.getStringExtra("title");
        lastPage = intent.getExtras().getString("lastPage");
        catalogId = intent.getExtras().getString("catalogId");

        // The worker writes svcPages, pageTitles, catalogs and svcList. The main thread reads them
        // only after message 1020 arrives.
        Runnable sendThread = new Runnable() {

            @Override
            public void run() {

                // 组建电信服务列表
                buildSvcList(catalogId);
                // 消息发送
                Message msg = Message.obtain();
                msg.what = 1020;
                mHandler.sendMessage(msg);
            }
        };
        // 消息线程
        App.executor.execute(sendThread);
    }

    /**
     * The dialog is shown before the views are looked up; mHandler dismisses it.
     */
    private void initView() {
        createLoadingDialog();
        loadingDialog.show();

        tabStrip = (LinearLayout) this.findViewById(R.id.tabstrip);
        tabTitle1 = (TextView) this.findViewById(R.id.title1);
        tabTitle2 = (TextView) this.findViewById(R.id.title2);
        tabTitle3 = (TextView) this.findViewById(R.id.title3);
        //设置tab字体颜色
        tabTitle1.setTextColor(StytleConfig.tabSelectedColor);
        tabTitle1.setOnClickListener(new TitleOnClickListener(NumSvcPageActivity.this, 0));
        tabTitle2.setOnClickListener(new TitleOnClickListener(NumSvcPageActivity.this, 1));
        tabTitle3.setOnClickListener(new TitleOnClickListener(NumSvcPageActivity.this, 2));

        cursor1 = (ImageView) this.findViewById(R.id.cursor1);
        cursor3 = (ImageView) this.findViewById(R.id.cursor3);
        cursor1.setImageResource(StytleConfig.cursorImageRes);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
    }

    @Override
    public void finish() {
        super.finish();

        // Adds a custom exit transition every time this activity finishes.
        overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
    }

    /**
     * ViewPager的适配器
     */
    public static class SvcPagerAdapter extends FragmentPagerAdapter {
        final NumSvcPageActivity activity;

        public SvcPagerAdapter(NumSvcPageActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            return activity.fragments[position];
        }

        @Override
        public int getCount() {
            return activity.fragments.length;
        }
    }

    /**
     * 导航栏的点击事件监听类
     */
    public static class TitleOnClickListener implements View.OnClickListener {
        /**
         * The tab index is also the pager position. Selecting it fires onPageSelected, which moves
         * the cursor and recolors the titles.
         */
        private int tabIndex = 0;
        final NumSvcPageActivity activity;

        public TitleOnClickListener(NumSvcPageActivity activity, int tabIndex) {
            this.activity = activity;
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            activity.viewPager.setCurrentItem(tabIndex);
        }
    }

    /** ViewPager的滑动事件*/
    public static class SvcOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * One tab width and two tab widths in pixels, copied from the activity when the listener
         * is created. Example: a 180px cursor with offset 90 gives 360 and 720.
         */
        float tab1Offset, tab2Offset;

        final NumSvcPageActivity activity;

        public SvcOnPageChangeListener(NumSvcPageActivity activity) {
            this.activity = activity;

            tab1Offset = activity.cursorWidth + activity.cursorOffset * 2;

            tab2Offset = tab1Offset * 2;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // nothing;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // nothing
        }

        /**
         * Animates cursor1 from the previous tab (currentIndex) to the new position, greys the old
         * title and highlights the new one. currentIndex is updated afterwards so the next move
         * starts from here.
         */
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            // 切换至第一个Pager
            if (position == 0) {
                if (activity.currentIndex == 1) {
                    animation = new TranslateAnimation(tab1Offset, 0, 0, 0);
                    activity.tabTitle2.setTextColor(StytleConfig.tabNormalColor);
                    
                } else if (activity.currentIndex == 2) {
                    animation = new TranslateAnimation(tab2Offset, 0, 0, 0);
                    activity.tabTitle3.setTextColor(StytleConfig.tabNormalColor);
                }
                activity.tabTitle1.setTextColor(StytleConfig.tabSelectedColor);
            }
            // 切换至第二个Pager
            else if (position == 1) {
                if (activity.currentIndex == 0) {
                    animation = new TranslateAnimation(activity.cursorOffset, tab1Offset, 0, 0);
                    activity.tabTitle1.setTextColor(StytleConfig.tabNormalColor);
                } else if (activity.currentIndex == 2) {
                    animation = new TranslateAnimation(tab2Offset, tab1Offset, 0, 0);
                    activity.tabTitle3.setTextColor(StytleConfig.tabNormalColor);
                }
                activity.tabTitle2.setTextColor(StytleConfig.tabSelectedColor);
            } else if (position == 2) {
                if (activity.currentIndex == 0) {
                    animation = new TranslateAnimation(activity.cursorOffset, tab2Offset, 0, 0);
                    activity.tabTitle1.setTextColor(StytleConfig.tabNormalColor);
                } else if (activity.currentIndex == 1) {
                    animation = new TranslateAnimation(tab1Offset, tab2Offset, 0, 0);
                    activity.tabTitle2.setTextColor(StytleConfig.tabNormalColor);
                }
                activity.tabTitle3.setTextColor(StytleConfig.tabSelectedColor);
            }
            activity.currentIndex = position;
            // Fill-after keeps the cursor at its end position for 300 ms and beyond, since its
            // matrix is not changed.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            activity.cursor1.startAnimation(animation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.asp_yp_numsvc_pager_layout);

        // readIntent's message cannot be handled until onCreate returns on the main thread, so
        // initView has already created the dialog and views by then.
        readIntent();

        setupActionBar();

        initView();

        // 统计信息
        StatisticsReporter.reportPageView("secondpage", catalogId, lastPage, null);
    }

    /**
     * Forwards the pause to the visible page. Before loading finishes the array slot is still
     * null, and the resulting exception is swallowed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            fragments[viewPager.getCurrentItem()].onPause();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Same forwarding and swallowing as in onPause, for resume.
            fragments[viewPager.getCurrentItem()].onResume();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        // Dismisses a dialog that is still showing when the activity stops.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // Adds a custom enter transition to activities started through this method.
        overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
    }

}
