/*
 * Shows a second-level list of hotlines for one parent catalog, mixing signed services, section
 * headers and local numbers in one ListView. onCreate reads the intent extras, starts buildSvcList
 * on App.executor, then builds the progress dialog and the adapter. The worker queries the DAOs,
 * reorders rows by the index and numbers text files, and posts the finished rows to the main
 * thread through mHandler; message 1 then hides the dialog and refreshes the adapter. Row clicks
 * pick the next screen by row type and network state, and every start and finish of this activity
 * plays custom transitions.
 */
package com.zentezo.yellowpage.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.data.CatalogDao;
import com.zentezo.yellowpage.data.ConfigStore;
import com.zentezo.yellowpage.data.NumberDao;
import com.zentezo.yellowpage.data.ServiceDao;
import com.zentezo.yellowpage.parser.IndexParser;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CustomActionBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/*向导配置的普通服务热线列表类*/
public class NumSvcActivity extends CustomActionBarActivity {
    private ListView listView;//热线列表ListView控件

    private ArrayList<CatalogEntity> catalogs;//叶子节点对象列表

    private String lastPage;//统计用上级页面

    /**
     * Built anew on each row click before it is started, so no earlier extras carry over.
     */
    Intent pendingIntent;

    /**
     * Overwritten by the intent extra in initIntentData and again by row clicks, which pass it on
     * as the next screen's title.
     */
    String title = "返回";//actionbar展示的title

    String catalogId;//父节点ID

    NumberSvcAdapter adapter;//热线的Adapter

    /**
     * Shared with the adapter and changed only on the main thread by the Runnable posted from
     * buildSvcList; row types are 0 for a service, 1 for a number and 2 for a header.
     */
    ArrayList<SvcsEntity> svcsList = new ArrayList<SvcsEntity>();//热线列表信息，包含业务和号码

    String baseUrl = CommonConstants.numberUrlPrefix;//本地热线拼接URL的前缀

    ProgressDialog progressDialog = null;

    /**
     * Created while the activity is constructed on the main thread, so messages and posted
     * Runnables run there in send order; the rows Runnable from buildSvcList is queued before
     * message 1.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case 0:
                break;
            case 1:
                if (progressDialog!= null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Covers a missing adapter; initView normally creates it, and this message can
                // only be handled after onCreate returns.
                if (adapter == null) {
                    adapter = new NumberSvcAdapter(NumSvcActivity.this,svcsList);
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                break;
            }
        };
    };

    /**
     * 读取Assets下的text文件
     */
    private String readAssetText(String assetFileName) {
        // Lines are appended without separators, so the result is the file with its line breaks
        // removed; any read failure returns null rather than a partial string.
        StringBuilder numberBuilder = new StringBuilder("");
        try {
            InputStream in;
            in = getResources().getAssets().open(assetFileName);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader buffReader = new BufferedReader(inputStreamReader);
            String currentLine;
            while ((currentLine = buffReader.readLine()) != null) {
                numberBuilder.append(currentLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return numberBuilder.toString();
    }

    /**
     * 加载下载后的text文件
     */
    private String loadText(String fileName){
        // Text stored under the same file name in ConfigStore wins; null or empty falls back to
        // the bundled asset of that name.
        ConfigStore mConfigStore = ConfigStore.get(this);
        String updateContent = mConfigStore.getString(fileName);
        if (null == updateContent || "".equals(updateContent)) {
            //若读取不到，则读取asset下的资源
            updateContent = readAssetText(fileName);
        }
        return updateContent;
    }

    /**
     * 根据父节点ID构建热线列表
     */
    final ArrayList<SvcsEntity> buildSvcList(String catalogId){
        // Rows are built in a local list first, so the shared field is replaced by a single clear
        // and addAll posted to the UI thread at the end.
        ArrayList<SvcsEntity> svcsList = new ArrayList<SvcsEntity>();
        /**
         * 将业务信息列表取出
         */
        ArrayList<ServiceEntity> svcLists = ServiceDao.get(this).getServices(catalogId);
        // Child catalogs are kept in the field; when there are none, the parent's own numbers are
        // shown under one fixed header instead.
        catalogs = CatalogDao.get(App.getInstance()).getCatalogs(catalogId);
        /**
         * 根据index文件将业务信息列表做重新排序
         */
        if(svcLists!= null && !svcLists.isEmpty()){
            // Reorders in place: for each index position i, the first service whose id ends the
            // i-th entry is swapped into slot i. Example: services [A,B,C] with entries [x/C, x/A]
            // give [C,B,A] after i=0 and [C,A,B] after i=1. Entries past the number of services
            // are skipped by the i bound.
            ArrayList<String> numsortList = readIndexIds(catalogId);
            if(numsortList!= null && numsortList.size()>0){
                for(int i = 0;i<numsortList.size();i++){
                    String idSortStr = numsortList.get(i);
                    for(int j = 0;j<svcLists.size()&&i<svcLists.size();j++){
                        ServiceEntity sce = svcLists.get(j);
                        if(idSortStr.endsWith(sce.getId())){
                            ServiceEntity swap;
                            swap = svcLists.get(j);
                            svcLists.set(j, svcLists.get(i));
                            svcLists.set(i, swap);
                            break;
                        }
                    }
                }
            }
            /**
             * 签约的业务信息列表以SvcsEntity对象装配后添加进列表
             */
            for(int i=0;i<svcLists.size();i++){
                ServiceEntity se = svcLists.get(i);
                SvcsEntity ct = new SvcsEntity();
                ct.setServiceEntity(se);
                // Type 0 marks a signed-service row; onItemClick routes by this value.
                ct.setType(0);
                svcsList.add(ct);
            }
        }
        /**
         * 叶子节点集合不为空时
         */
        if(catalogs!= null && catalogs.size()>0){
            /**
             * 遍历叶子节点对象集合
             */
            for(int i=0;i<catalogs.size();i++){
                String cid = catalogs.get(i).getCatalogId();
                /**
                 * 通过叶子节点ID取本地热线列表,并根据numbers文件将热线列表做重新排序
                 */
                ArrayList<NumberEntity> numListSub = NumberDao.get(this).getNumbers(cid);
                if (numListSub!= null && numListSub.size()>0) {
                    // Same swap ordering as above, matched on each number's page id against the
                    // entries read for this child catalog.
                    ArrayList<String> loadNumber = readNumberIds(cid);
                    if(loadNumber!= null && loadNumber.size()>0){
                        for(int j = 0;j<loadNumber.size();j++){
                            String idNumStr = loadNumber.get(j);
                            for(int k = 0;k<numListSub.size()&&j<numListSub.size();k++){
                                NumberEntity ne = numListSub.get(k);
                                if(idNumStr.endsWith(ne.getPageId())){
                                    NumberEntity swap;
                                    swap = numListSub.get(k);
                                    numListSub.set(k, numListSub.get(j));
                                    numListSub.set(j, swap);
                                    break;
                                }
                            }
                        }
                    }
                    /**
                     * 添加标题分割线对象
                     */
                    SvcsEntity ctHead = new SvcsEntity();
                    // Header row carrying the child catalog name; it is added only when that
                    // catalog has numbers, so an empty catalog leaves no header.
                    ctHead.setType(2);
                    ctHead.setTypeName(catalogs.get(i).getName());
                    svcsList.add(ctHead);
                    /**
                     * 将热线列表添加到热线显示总列表中
                     */
                    for(int j =0;j<numListSub.size();j++){
                        NumberEntity ne = numListSub.get(j);
                        SvcsEntity ct = new SvcsEntity();
                        ct.setNumberEntity(ne);
                        ct.setType(1);
                        svcsList.add(ct);
                    }
                }
            }
            /**
             * 叶子节点集合为空时
             */
        }else{
            /**
             * 添加标题分割线对象
             */
            SvcsEntity ctHead = new SvcsEntity();
            ctHead.setType(2);
            ctHead.setTypeName("常用号码");
            svcsList.add(ctHead);
            /**
             * 将热线列表添加到热线显示总列表中
             */
            ArrayList<NumberEntity> numList = NumberDao.get(this).getNumbers(catalogId);
            if (numList!= null && numList.size()>0) {
                for(int i=0;i<numList.size();i++){
                    NumberEntity ne = numList.get(i);
                    SvcsEntity ct = new SvcsEntity();
                    ct.setNumberEntity(ne);
                    ct.setType(1);
                    svcsList.add(ct);
                }
            }
        }
        /**
         * 更新总热线列表
         */
        final ArrayList<SvcsEntity> rows = svcsList;
        // Replacing the contents on the UI thread keeps the adapter from seeing the list change on
        // the worker thread; the null check skips the refresh before initView has run. The method
        // returns the shared field, which receives these rows only once this Runnable runs.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                NumSvcActivity.this.svcsList.clear();
                NumSvcActivity.this.svcsList.addAll(rows);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        /**
         * 返回总列表
         */
        return this.svcsList;
    }

    /**
     * 根据二级目录id,读取本地热线的排序列表
     */
    private ArrayList<String> readNumberIds(String catalogId){
        ArrayList<String> numsortList = null;
        // Entries for this catalog come from IndexParser.parseNumbers; null is returned when the
        // text is missing or empty.
        String loadNumber = loadText("asp_yp_numbers.txt");
        if (!TextUtils.isEmpty(loadNumber)) {
            IndexParser index = new IndexParser();
            numsortList = index.parseNumbers(loadNumber,catalogId);
        }
        return numsortList;
    }

    /**
     * 根据二级目录id,读取签约业务的排序列表
     */
    private ArrayList<String> readIndexIds(String catalogId){
        ArrayList<String> numsortList = null;
        // Same as readNumberIds, but reads the index file and parses it with parseIndex.
        String loadIndex = loadText("asp_yp_index.txt");
        if (!TextUtils.isEmpty(loadIndex)) {
            IndexParser index = new IndexParser();
            numsortList = index.parseIndex(loadIndex,catalogId);
        }
        return numsortList;
    }

    /**
     * 初始化Actionbar
     * */
    private CustomActionBar actionBar6;//获取CustomActionBar对象
    /**
     * Must run after initIntentData, since it shows the title taken from the intent.
     */
    private void initActionBar(){
        actionBar6 = getCustomActionBar();
        actionBar6.setTextTitle(title);
        actionBar6.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化弹出ProgressDialog对象
     * */
    private void initProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在拼命加载...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * 初始化intent,并异步加载热线列表
     * */
    private void initIntentData() {
        Intent mIntent = getIntent();
        title = mIntent.getStringExtra("title");
        lastPage = mIntent.getExtras().getString("lastPage");
        catalogId = mIntent.getExtras().getString("catalogId");//获取父节点
        // The DAO work runs off the main thread; message 1 is sent after buildSvcList has queued
        // its rows Runnable, so the dialog closes only after the list is filled.
        App.executor.execute(new Runnable() {

            @Override
            public void run() {
                buildSvcList(catalogId);
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 初始化基本数据及显示视图
     * */
    private void initView() {
        //初始化弹出进度条
        initProgressDialog();
        // Closed by message 1 or by onStop.
        progressDialog.show();
        //获取热线列表ListView控件
        listView = (ListView) findViewById(R.id.lv_num_svc);
        // Bound to the still-empty shared list; the posted Runnable fills it later.
        adapter = new NumberSvcAdapter(NumSvcActivity.this,svcsList);
        listView.setAdapter(adapter);
        //ListView注册条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //取出按下条目的类型
                int type = svcsList.get(position).getType();
                // Header rows ignore clicks.
                if(type == 2){
                    return;
                }
                // 取出的条目是签约业务
                if(type == 0){
                    ServiceEntity se = svcsList.get(position).getServiceEntity();
                    // telbill services open the check screen without url or entity extras and
                    // leave title at its previous value.
                    if("telbill".equals(se.getType())){
                        StatisticsReporter.reportClick("secondpage","service",se.getId());
                        pendingIntent = new Intent(NumSvcActivity.this,StartFeiXinCheckActivity.class);
                    }else{
                        StatisticsReporter.reportClick("secondpage","service",se.getId());
                        pendingIntent = new Intent(NumSvcActivity.this,H5Activity.class);
                        title = se.getName();
                        pendingIntent.putExtra("entity", svcsList.get(position).getServiceEntity());
                        String url = se.getPath();
                        pendingIntent.putExtra("url", url);
                        pendingIntent.putExtra("urltype", 0);
                    }
                }else{//本地热线
                    // Only the number's first catalog id is used to look up the section title; an
                    // empty catalog name becomes the default title.
                    String catalogId = svcsList.get(position).getNumberEntity().getCatalogIds()[0];
                    CatalogEntity catalog = CatalogDao.get(NumSvcActivity.this).getCatalog(catalogId);
                    title = catalog.getName();
                    if(title == null || "".equals(title)){
                        title = "服务热线";
                    }
                    String pageId = svcsList.get(position).getNumberEntity().getPageId();
                    /**
                     * 在线走webview
                     * 离线走详情页
                     */
                    boolean isNeeded = TelephonyUtils.isNetAvailable();
                    // Online opens the page built from baseUrl plus the page id; offline opens
                    // NumSvcDetailActivity with the number entity.
                    if(isNeeded){
                        StatisticsReporter.reportClick("secondpage","number_net",pageId);
                        String url = baseUrl + pageId;
                        pendingIntent = new Intent(NumSvcActivity.this,H5Activity.class);
                        pendingIntent.putExtra("urltype", 2);
                        pendingIntent.putExtra("url", url);
                        pendingIntent.putExtra("pageId", pageId);
                    }else{
                        StatisticsReporter.reportClick("secondpage","number_local",pageId);
                        pendingIntent = new Intent(NumSvcActivity.this,NumSvcDetailActivity.class);
                        pendingIntent.putExtra("entity", svcsList.get(position).getNumberEntity());
                    }
                }
                // Every branch ends here with the same source page name and the current title.
                pendingIntent.putExtra("lastPage", "secondpage");
                pendingIntent.putExtra("title", title);
                startActivity(pendingIntent);
            }
        });
    }

    /**
     * 用于设置activity打开动画
     * */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applies to every startActivity call from this activity, including row clicks.
        overridePendingTransition(R.anim.asp_yp_activity_start_in,R.anim.asp_yp_activity_start_out);
    }

    /**
     * 用于设置activity关闭时做的动作
     * */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.asp_yp_activity_finish_in,R.anim.asp_yp_activity_finish_out);
    }

    /**
     * 当本类不可见时关闭进度条
     * */
    @Override
    protected void onStop() {
        // A later message 1 checks isShowing, so it does not dismiss the dialog a second time.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_yp_numsvc_common_layout);
        // Must come first: it sets title, lastPage and catalogId, used by the action bar and the
        // page report, and starts the load.
        initIntentData();
        initActionBar();
        initView();
        StatisticsReporter.reportPage("secondpage",catalogId,lastPage,null);
    }
}
