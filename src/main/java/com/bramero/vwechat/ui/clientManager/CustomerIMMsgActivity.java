/*
 * Lists instant messages in a PullToRefreshListView whose adapter reads from msgList, a list of
 * maps keyed send_name, time and content. onCreate fills msgList with three fixed entries, then
 * looks up the views and attaches the adapter.
 */
package com.bramero.vwechat.ui.clientManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.other.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 客户经理即时消息列表
 *
 */
public class CustomerIMMsgActivity extends BaseActivity{
    PullToRefreshListView msg_list_listview;
    TextView a_topbar_title_text;
    /**
     * msgList is shared by initDate and the adapter. Every map must hold all three keys, because
     * getView calls toString on each value.
     */
    List<Map<String, Object>> msgList;
    LayoutInflater layoutInflater;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_im_msg);
        layoutInflater = LayoutInflater.from(this);
        // initDate runs before initView so that msgList exists when the adapter is set and
        // getCount is first called.
        initDate();
        initView();
        initEevet();
    }
    private void initDate() {
        msgList=new ArrayList<Map<String,Object>>(); 
        // Builds three entries. Entry i gets sender text with i appended to both names, while time
        // and content are the same for all.
        for (int i = 0; i < 3; i++) {
            Map<String, Object> map=new HashMap<String, Object>();
            map.put("send_name", "王五"+i+",李四"+i);
            map.put("time", "2013-09-23 12:34");
            map.put("content", "吃饭了，回家了");
            msgList.add(map);
        }
    }
    private void initEevet() {
    }
    private void initView() {
        findViewById(R.id.a_topbar_left_btn).setVisibility(View.GONE);
        findViewById(R.id.a_topbar_right_btn).setVisibility(View.GONE);
        a_topbar_title_text = (TextView) findViewById(R.id.a_topbar_title_text);
        a_topbar_title_text.setText("即时消息");
        msg_list_listview= (PullToRefreshListView) findViewById(R.id.im_msg_list_listview);
        msg_list_listview.setAdapter(new IMMsgAdapter());
    }
    /**
     * Count, item and id all follow list position, so position 2 returns the third map and the id
     * 2.
     */
    class IMMsgAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout is inflated only when no recycled view is offered. Every field is
            // then rewritten, so a reused row never keeps text from its earlier position.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.customer_im_list_item,
                        null);
            }
            TextView tv_content=(TextView) convertView.findViewById(R.id.tv_content);
            tv_content.setText(msgList.get(position).get("content").toString());
            TextView tv_time=(TextView) convertView.findViewById(R.id.tv_time);
            tv_time.setText(msgList.get(position).get("time").toString());
            TextView tv_sender=(TextView) convertView.findViewById(R.id.tv_sender);
            tv_sender.setText(msgList.get(position).get("send_name").toString());
            ImageView   iv_imageview=(ImageView) convertView.findViewById(R.id.iv_image_info);
            // Every row shows the same per_group drawable.
            iv_imageview.setImageResource(R.drawable.per_group);
            return convertView;
        }

    } 
}
