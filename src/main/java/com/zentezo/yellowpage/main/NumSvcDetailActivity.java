/*
 * Shows one local hotline: its name, logo, website and up to two phone numbers, taken from the
 * NumberEntity passed in the intent. onCreate must call initData before initActionBar and
 * initView, because both read the fields initData fills from the extras. Taps on the website row
 * open H5Activity and taps on a phone row start a direct call, all through the overridden
 * startActivity so the custom transition plays.
 */
package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.view.CustomActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 本地热线的详情
 * */
public class NumSvcDetailActivity extends CustomActionBarActivity implements View.OnClickListener{
    /**
     * 详情视图控件
     * */
    private TextView nameView;//解析客户名称
    private ImageView logoView;//解析logo
    private LinearLayout netInfoLayout;//解析website
    private RelativeLayout phoneInfoLayout;//解析phone1
    private RelativeLayout phoneInfoLayout2;//解析phone2
    private TextView netUrlView;//解析website Textview
    private TextView phoneView;//解析phone1 Textview
    private TextView phoneView2;//解析phone2 Textview
    private ImageView dialIcon1;//拨号图标
    private ImageView dialIcon2;//拨号图标2
    /**
     * 详情传入数据变量
     * */
    private NumberEntity numberEntity;//本地热线实体对象
    /**
     * Used as the page id in the statistics report sent from onCreate.
     */
    private String pageId;//页面编号
    private String lastPage;//统计用上级页面
    private String name;//名称
    private String title;//actionbar显示的title
    /**
     * 详情传入数据变量
     * */
    private String website;//主页
    private String phone;//电话号码
    /**
     * Stays null when the entity has only one phone.
     */
    private String phone2;//电话号码2
    /**
     * Logo加载器
     * */
    private ImageLoader imageLoader;
    private YellowPageSharePreferences sharePreferences;
    /**
     * Logo加载初始化化Options,用于设置Logo样式
     * */
    private DisplayImageOptions displayOptions;
    /**
     * CustomActionBar
     * */
    private CustomActionBar actionBar7;

    /**
     *初始化actionBar
     */
    private void initActionBar(){
            actionBar7 = getCustomActionBar();
            actionBar7.setTextTitle(title);
            actionBar7.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                finish();
                }
            });
         }

    /**
     * 初始化传递过来的数据信息
     */
    private void initData() {
        Intent mIntent = getIntent();
        // The extras must hold a NumberEntity under "entity"; title and lastPage come from the
        // caller.
        lastPage = mIntent.getExtras().getString("lastPage");
        numberEntity = (NumberEntity) mIntent.getExtras().get("entity");
        title = mIntent.getExtras().getString("title");
        pageId = numberEntity.getPageId();
        name = numberEntity.getName();
        website = numberEntity.getWebsite();
        // The first phone entry is read unconditionally, so the entity needs at least one phone; a
        // second is read only when there are two or more.
        phone = numberEntity.getPhones().get(0).getPhone();
        if (numberEntity.getPhones().size()>1) {
                phone2 = numberEntity.getPhones().get(1).getPhone();
        }
        //初始化sp
        sharePreferences = YellowPageSharePreferences.get(this);
        sharePreferences.init();
        //初始化图片加载器
        imageLoader = ImageLoader.getInstance();
        // The loader is initialized here each time the screen opens, before initView calls
        // displayImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        //设定显示Logo的样式
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // ImageScaleType.EXACTLY and RoundedBitmapDisplayer(18) give a logo scaled to the view
        // with rounded corners of radius 18 pixels.
        builder.b(R.drawable.asp_yp_detail_svc_icon).a(R.drawable.asp_yp_detail_svc_icon)
        .c(R.drawable.asp_yp_detail_svc_icon)//设置默认图标
        .imageScaleType(ImageScaleType.EXACTLY)//设置图片缩放方式
        .displayer(new RoundedBitmapDisplayer(18))//圆角显示
        .a(false)
        .b(true);
        displayOptions = builder.build();
    }

    /**
     * 初始化详情视图显示
     */
    private void initView(){
            nameView = (TextView) findViewById(R.id.tv_numsvc_detail_name);
            nameView.setText(name);
            logoView = (ImageView) findViewById(R.id.iv_numsvc_detail_logo);
            // Loads the logo URL asynchronously with the options built in initData.
            imageLoader.displayImage(numberEntity.getLogo(), logoView,displayOptions);
            netInfoLayout = (LinearLayout) findViewById(R.id.layout_detail_netinfo);
            // All three rows share this activity's onClick, which tells them apart by view id.
            netInfoLayout.setOnClickListener(this);
            phoneInfoLayout = (RelativeLayout) findViewById(R.id.layout_detail_phoneinfo);
            phoneInfoLayout.setOnClickListener(this);
            phoneInfoLayout2 = (RelativeLayout) findViewById(R.id.layout_detail_phoneinfo2);
            phoneInfoLayout2.setOnClickListener(this);
            netUrlView = (TextView) findViewById(R.id.tv_numsvc_detail_neturl);
            phoneView = (TextView) findViewById(R.id.tv_numsvc_detail_phonenum);
            phoneView2 = (TextView) findViewById(R.id.tv_numsvc_detail_phonenum2);
            dialIcon1 = (ImageView) findViewById(R.id.asp_yp_dial_icon1);
            dialIcon1.setImageResource(StytleConfig.dialIconRes);
            dialIcon2 = (ImageView) findViewById(R.id.asp_yp_dial_icon2);
            dialIcon2.setImageResource(StytleConfig.dialIconRes);
            // A website of one character or less counts as absent and hides its row, so it cannot
            // be tapped.
            if(website!= null && website.length()>1){
                    netUrlView.setText(website);
            }else{
                    netInfoLayout.setVisibility(View.GONE);
            }
            phoneView.setText(phone);
            // The second phone row is only made visible here; otherwise it keeps the visibility
            // set in the layout.
            if(phone2!= null && phone2.length()>1){
                    phoneInfoLayout2.setVisibility(View.VISIBLE);
                    phoneView2.setText(phone2);
            }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Also covers the H5 and ACTION_CALL intents started from onClick.
        overridePendingTransition(R.anim.asp_yp_activity_start_in,R.anim.asp_yp_activity_start_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.asp_yp_activity_finish_in,R.anim.asp_yp_activity_finish_out);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view has one id, so at most one branch runs.
        if(v.getId() == R.id.layout_detail_netinfo){
            StatisticsReporter.reportClick("detailpage_local","browse",numberEntity.getPageId());
            /**
             * 实现跳转至H5页面
             */
            Intent pendingIntent = new Intent(NumSvcDetailActivity.this,H5Activity.class);
            // urltype 1 marks the website case; the list screen uses 0 for services and 2 for
            // online numbers.
            pendingIntent.putExtra("urltype", 1);
            pendingIntent.putExtra("title", name);
            pendingIntent.putExtra("url", website);
            startActivity(pendingIntent);
        }
        if(v.getId() == R.id.layout_detail_phoneinfo){
            //以下是处理拨号操作
            StatisticsReporter.reportClick("detailpage_local","dial",phone);
            String mPhoneNumber = phone;
            if (mPhoneNumber == null || "".equals(mPhoneNumber)) {
                return;
            } else {
                // ACTION_CALL places the call at once rather than opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent dialIntent = new Intent(Intent.ACTION_CALL);
                dialIntent.setData(Uri.parse("tel:" + mPhoneNumber));
                startActivity(dialIntent);
            }
        }
        if(v.getId() == R.id.layout_detail_phoneinfo2){
            // The second number is trimmed before dialing; this row sends no statistics report.
            String mPhoneNumber = phone2;
            mPhoneNumber = mPhoneNumber.trim();
            if (mPhoneNumber == null || "".equals(mPhoneNumber)) {
                return;
            } else {
                Intent dialIntent = new Intent(Intent.ACTION_CALL);
                dialIntent.setData(Uri.parse("tel:" + mPhoneNumber));
                startActivity(dialIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_yp_numsvc_detail_layout);
        // Order matters: initData fills the title and view data used by the next two calls.
        initData();
        initActionBar();
        initView();
        StatisticsReporter.reportPage("detailpage_local",pageId,lastPage,null);
    }
}
