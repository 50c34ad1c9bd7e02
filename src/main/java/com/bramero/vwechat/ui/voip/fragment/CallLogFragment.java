/*
 * Lists the most recent VoIP call records and opens the call dialog when one is tapped.
 * onCreateView inflates the root once and keeps it for the life of the fragment instance; init
 * builds the callLogs list and the adapter, and each onResume runs refreshData, which refills that
 * same list from CallVoipRecordModel and notifies the adapter. The fragment whose view was created
 * last is published through a static field. A nested ContactBean and an AsyncQueryHandler subclass
 * support an asynchronous phone-contacts query that appends its rows to localContacts.
 */
package com.bramero.vwechat.ui.voip.fragment;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.netty.util.DateUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.adapter.CalllogListAdapter;
import com.bramero.vwechat.ui.voip.vo.CallLog;
import com.bramero.vwechat.view.CallVoipDiloag;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class CallLogFragment extends Fragment {
    
    /**
     * Set on every onCreateView call; getInstance returns null until a view has been created.
     */
    private static CallLogFragment instance;

    private CalllogListAdapter adapter;         // 通话记录适配器
    /**
     * refreshData clears and refills this instance, which is the one handed to the adapter in
     * init, and then calls notifyDataSetChanged.
     */
    public List<CallLog> callLogs;              // 通话列表


    private ListView lvCallLogs;
    private View rootView;

    private WeixinService weixinService;

    private void findView() {
        lvCallLogs = (ListView) rootView.findViewById(R.id.lv_calllogs);
    }
    public static CallLogFragment getInstance ( ) {
    	return instance;
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        List<VoipContactBean> voipContactBeans = CallVoipRecordModel.getInstance().getRecords();

        // When the model returns null, the old rows stay as they are.
        if (voipContactBeans == null) {
            return;
        }
        //初始化历史记录,只取前20条
        int recordSize = voipContactBeans.size();
        // Keeps the first 20 records in list order, e.g. 35 records become indexes 0 to 19.
        if(recordSize > 20){
            List<VoipContactBean> temporary = new ArrayList<VoipContactBean>();
            for(int i = 0; i < 20; i++)
                temporary.add(voipContactBeans.get(i));
            voipContactBeans = temporary;
        }
        callLogs.clear();

        for(VoipContactBean bean : voipContactBeans){
            CallLog log = new CallLog();
            log.setPhone(bean.getPhoneNum());
            log.setTime(DateUtil.formatTime(bean.getCallTime()));
            int _srcType = bean.getSrcType();
            // Only source types 0, 1 and 2 are copied; any other value is never set on the log.
            switch(_srcType){
                case 0://未知
                    log.setSrcType(0);
                    break;
                case 1://本地
                    log.setSrcType(1);
                    break;
                case 2://企业
                    log.setSrcType(2);
                    break;
                default:break;
            }
            String name = bean.getName();
            String phone = bean.getPhoneNum();
            // The member id is looked up by phone for every record, whatever its source type.
            String memberId = weixinService.getMemberIDByNum(phone);

            log.setMemberId(memberId);

            log.setName(name);
            callLogs.add(log);
        }
        // adapter is non-null here because init runs in onCreateView, before onResume.
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置通话记录适配器
     */
    public void init() {

        callLogs = new ArrayList<CallLog>(0);

        adapter = new CalllogListAdapter(getActivity(), callLogs);
        lvCallLogs.setAdapter(adapter);

        // 历史记录点击事件
        lvCallLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取点击的联系人信息
                String name = callLogs.get(position).getName();
                String phone = callLogs.get(position).getPhone();
                int srcType = callLogs.get(position).getSrcType();
                // The source type picks makeCall mode 0, 1 or 2; only the enterprise case adds a
                // member id and a department, both looked up by phone at click time.
                switch(srcType){
                case 0:
                    //未知号码
                    CallVoipDiloag.newInstance().setDisplayName(name).setNumber(phone).makeCall(getActivity(), 0);
                    break;
                case 1:
                    //通话记录本地
                    CallVoipDiloag.newInstance().setDisplayName(name).setNumber(phone).makeCall(getActivity(), 1);
                    break;
                case 2:
                    //企业成员，根据电话号码找到对方的id和部门
                    String memberId = weixinService.getMemberIDByNum(phone);
                    String department = weixinService.getMemberDeptByNum(phone);
                    
                    CallVoipDiloag.newInstance().setDisplayName(name).setNumber(phone).setMemberId(memberId).setDeptNames(department).makeCall(getActivity(), 2);
                    break;
                default:break;
                }

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later calls reuse the existing view. It must be detached from its old parent first,
        // because a View can have only one parent and adding one that still has a parent throws
        // IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_calllog, null);
            findView();
            init();
            weixinService = new WeixinService();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        instance = this;
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * 联系人属性bean
     */
    @NotProguard
    public class ContactBean {

        /**
         * This is an inner, non-static class, so each instance needs an enclosing CallLogFragment,
         * as in hostFragment.new ContactBean. The two-argument constructor sets only the name and
         * mobile phone, so the home phone stays null.
         */
        private String contactName;		// 名称
        public ContactBean() {
        	
		}

        public String getContactHomePhone() {
            return contactHomePhone;
        }

        public String getContactName() {
            return contactName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public void setContactHomePhone(String contactHomePhone) {
            this.contactHomePhone = contactHomePhone;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public void setContactPhone(String contactPhone) {
            this.contactPhone = contactPhone;
        }

        private String contactHomePhone;	// 家庭电话
        private String contactPhone;		// 手机

        // 带参数的构造函数
        public ContactBean (String name, String phone) {
            this.contactName = name;
            this.contactPhone = phone;
        }
    }

    // 用于查询本地的通信录
    public List<ContactBean> localContacts;
    /**
     * 异步查询联系人
     * @param handler
     */
    public void queryContacts (AsyncQueryHandler handler) {
        // Uses token 0, a null cookie and no selection, so every phone row is returned, sorted by
        // sort_key under the locale's collation. Column indexes follow the projection order, and
        // onQueryComplete relies on 1 for display_name and 2 for data1.
        handler.startQuery(0, null,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,

                new String[] { "_id", "display_name",
                        "data1", "sort_key",
                        "contact_id", "photo_uri" },

                null, null, "sort_key COLLATE LOCALIZED asc");
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

    	/**
    	 * hostFragment and its localContacts must both be set before a query completes, because
    	 * onQueryComplete dereferences both.
    	 */
    	CallLogFragment hostFragment;
        protected MyAsyncQueryHandler () {
            super(null);
        }

        @Override
        protected void onQueryComplete (int token, Object cookie, Cursor cursor) {  
            cursor.getCount();
            try {
                /**
                 * 循环将查询出来的联系人的姓名和电话号码保存到链表localContacts中
                 */
                while(cursor.moveToNext()){
                    ContactBean bean = null;
                    // Each row becomes a ContactBean from display_name and the number. Any
                    // exception is logged and stops the loop, and rows already added are kept.
                    bean = hostFragment.new ContactBean(cursor.getString(1), cursor.getString(2));
                    hostFragment.localContacts.add(bean);
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().logException(e);
            }
        }
    }
}
