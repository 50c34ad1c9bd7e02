/*
 * Supplies the tiles of the meeting chat's function panel to a list view and turns a tap on a
 * tile's icon into an action on the owning MeetingIMActivity. Each entry is a map holding "image"
 * (a drawable resource id drawn as the tile background), "name" (the label) and "id" (the action
 * selector). Id 0 hides the panel through the activity's public fields and callback, and ids 1 and
 * 3 call the activity's pickers. Ids 2 and 4 start the location and file screens for a result,
 * which comes back to the activity under request codes 123 and 1234.
 */
package com.bramero.vwechat.ui.meeting.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.IMLocationActivity;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.meeting.MeetingIMActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeetingFunctionAdapter extends BaseAdapter {

    /**
     * The constructor copies the caller's entries into this list, so adding or removing entries in
     * the caller's list afterwards does not change the rows shown here.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private LayoutInflater mInflater = null;
    MeetingIMActivity mContext;

    /**
     * Cached in each row's tag so a recycled row reuses its child views instead of calling
     * findViewById again.
     */
    private class ChatHolder {

        private ImageView iv_function_choice;
        private LinearLayout ll_function_choice;
        private TextView tv_function_choice;

    }

    public MeetingFunctionAdapter(MeetingIMActivity context,
                                  List<Map<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.list.clear();
        this.list.addAll(list);
    }

    /**
     * Rows are never looked up through getItem or getItemId; getView reads the map for a position
     * straight from list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatHolder chatHolder;
        // A layout is inflated only when the list view offers no recycled row; otherwise the
        // holder stored in the tag is reused.
        if (convertView == null) {
            chatHolder = new ChatHolder();
            convertView = mInflater.inflate(R.layout.im_msg_detail_footer_item, null);
            chatHolder.ll_function_choice = (LinearLayout) convertView.findViewById(R.id.ll_function_choice);
            chatHolder.iv_function_choice = (ImageView) convertView.findViewById(R.id.iv_function_choice);
            chatHolder.tv_function_choice = (TextView) convertView.findViewById(R.id.tv_function_choice);
            convertView.setTag(chatHolder);
        } else {
            chatHolder = (ChatHolder) convertView.getTag();
        }
        // "image" must hold an Integer resource id: another type throws ClassCastException and a
        // missing key throws NullPointerException on unboxing.
        chatHolder.ll_function_choice.setBackgroundResource((Integer) list.get(position).get("image"));
        // A missing "name" throws NullPointerException at toString.
        chatHolder.tv_function_choice.setText(list.get(position).get("name").toString());
        // The listener goes on the icon only and is set again on every bind, because it captures
        // position and a recycled row must act for its new position.
        chatHolder.iv_function_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through String.valueOf lets "id" be an Integer or a String; for example
                // Integer 2 becomes "2", then 2, which opens the location screen. A value that is
                // not a decimal integer throws NumberFormatException, and ids outside 0 to 4 do
                // nothing.
                switch (Integer.parseInt(String.valueOf((list.get(position).get("id"))))) {
                    case 0:     //关闭
                        // The view is hidden and the flag cleared before the callback, so
                        // onFunctionLayoutHidden runs with the panel already marked hidden.
                        mContext.functionLayout.setVisibility(View.GONE);
                        mContext.functionPanelShown = false;
                        mContext.onFunctionLayoutHidden();
                        break;
                    case 1:     //照片
                        mContext.showCameraPicker();
                        break;
                    case 2:     //地图
                        Intent intent2 = new Intent(mContext,
                                IMLocationActivity.class);
                        intent2.putExtra("CAOZUO", "true");
                        mContext.startActivityForResult(intent2, 123);
                        break;
                    case 3:    //视屏
                        mContext.showMediaPicker();
                        break;
                    case 4:    //文件选择
                        Intent intent1 = new Intent(mContext,
                                FileSelectActivity.class);
                        // The request code passed to startActivityForResult is also sent as the
                        // RESULT_CODE extra, both 1234.
                        intent1.putExtra("MAX_COUNT", 5);// 最大文件选择数量
                        intent1.putExtra("RESULT_CODE", 1234);// 操作结果返回代码
                        mContext.startActivityForResult(intent1, 1234);
                        break;
                }

            }
        });
        return convertView;
    }

}
