/*
 * List page for one tab: shows the rows passed in its arguments and opens the matching screen, or
 * the dialer, on tap. onCreateView reads "pageId", "catalogId" and "svclist" from the arguments,
 * then initList binds a NumberSvcAdapter. Row taps branch on the row type: headings are ignored,
 * services open a service screen, and numbers open a detail page online or a local detail screen
 * offline. Icon taps dial after a CALL_PHONE check; otherwise they request the permission with
 * code 106, and onRequestPermissionsResult dials the number saved in dialNumber.
 */
package com.zentezo.yellowpage.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.db.CatalogDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.util.ArrayList;

/**
 * 二级页面的列表碎片，显示电信服务和常用号码
 * 顶部的title逻辑在NumSvcPageActivity中
 * 
 */
public class NumSvcPageFragment extends Fragment {

    private ListView listView;
    Intent intent;
    String title = "";
    ArrayList<SvcsEntity> svcList = new ArrayList<SvcsEntity>();
    /**
     * Holds the tapped number across the permission request so the result callback can still dial
     * it.
     */
    String dialNumber;

    private int pageId;
    private String catalogIdArg;

    private NumberSvcAdapter adapter;

    String baseUrl = CommonConstants.DETAIL_BASE_URL;

    Context context;
    private View rootView;

    /**
     * Does nothing when no number is stored, either null or empty.
     */
    final void dial() {
        if (TextUtils.isEmpty(dialNumber)) {
            return;
        }
        ApplicationUtils.openDialer(context, dialNumber);
    }

    /**
     * 初始化列表
     * 
     * @param view
     */
    private void initList(View view) {
        listView = (ListView) view.findViewById(R.id.lv_num_svc);
        // svcList is the list taken from the arguments just before this call in onCreateView.
        adapter = new NumberSvcAdapter(context, svcList);
        listView.setAdapter(adapter);
        adapter.setOnItemIconClickListener(new NumberSvcAdapter.OnItemIconClickListener() {

            @Override
            public void onItemIconClick(View v, int position) {
                // Reads the phone number from the row's number entity.
                dialNumber = ((SvcsEntity) svcList.get(position)).getNumberEntity().getPhone();

                // 申请拨打权限
                boolean permissionCheck = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

                if (permissionCheck) {
                    // 使用YellowPageSdk的拨号逻辑
                    dial();
                } else {
                    // Request code 106 must match the case in onRequestPermissionsResult, or the
                    // dial never happens after the grant.
                    requestPermissions(new String[] {
                        Manifest.permission.CALL_PHONE }, 106);
                }
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row types come from buildSvcList: 0 is a service, 1 a number, 2 a heading.
                int type = svcList.get(position).getType();
                if (type == 2) {// NOTHING...
                    return;
                }
                // 电信服务点击事件
                else if (type == 0) {
                    ServiceEntity svc = svcList.get(position).getServiceEntity();
                    // A "telbill" service opens StartFeiXinCheckActivity with no url or entity.
                    // title is not set here, so the field's earlier value (initially empty) is
                    // sent.
                    if ("telbill".equals(svc.getType())) {
                        // 统计
                        StatisticsReporter.reportClick("secondpage", "service", svc.getId());
                        intent = new Intent(context, StartFeiXinCheckActivity.class);
                    } else {
                        // 统计
                        StatisticsReporter.reportClick("secondpage", "service", svc.getId());
                        intent = new Intent(context, H5Activity.class);
                        title = svc.getName();// 标题
                        intent.putExtra("entity", svcList.get(position).getServiceEntity());

                        String url = svc.getPath();
                        intent.putExtra("url", url);
                        intent.putExtra("urltype", 0);// H5的类型标识
                    }
                }
                // 常用号码点击事件
                else {// TYPE_NUMBER
                    // Uses the number's first catalog for the screen title and falls back to
                    // "服务热线" when the name is null or empty.
                    String catalogId = svcList.get(position).getNumberEntity().getCatalogIds()[0];// 取第一个catalog
                    CatalogEntity catalog = CatalogDao.getInstance(context).getCatalog(catalogId);
                    title = catalog.getName();
                    if (title == null || "".equals(title)) {
                        title = "服务热线";
                    }
                    String pageId = svcList.get(position).getNumberEntity().getPageId();
                    // When online, opens the H5 detail page at baseUrl + pageId with urltype 2.
                    // When offline, opens the local detail screen with the entity itself.
                    if(TelephonyUtils.isNetworkAvailable()){
                        StatisticsReporter.reportClick("secondpage", "number_net", pageId);
                        String url = baseUrl +pageId;
                        intent = new Intent(context, H5Activity.class);
                        intent.putExtra("urltype", 2);
                        intent.putExtra("url", url);
                        intent.putExtra("pageId", pageId);
                    } else {
                        // 统计
                        StatisticsReporter.reportClick("secondpage", "number_local", pageId);
                        intent = new Intent(context, NumSvcDetailActivity.class);
                        intent.putExtra("entity", svcList.get(position).getNumberEntity());
                    }
                }
                // All three branches share these extras; the heading branch has already returned.
                intent.putExtra("lastPage", "secondpage");
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate because the adapter, DAO calls and dialer all need it later.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.asp_yp_numsvc_common_layout, container, false);

        pageId = getArguments().getInt("pageId", 0);
        catalogIdArg = getArguments().getString("catalogId");
        svcList = (ArrayList<SvcsEntity>) getArguments().getSerializable("svclist");

        initList(rootView);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on a grant, and only the grant branch calls super.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {// PERMISSION_GRANTED之后回到本页面，所以再次触发拨号逻辑
                case 106:
                    dial();
                    break;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
