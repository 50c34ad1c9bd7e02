/*
 * Builds each work-circle post's reply list with a reply adapter that also receives the sender's
 * phone number. It then gives that reply ListView a fixed height equal to all its rows plus
 * dividers, so every reply is laid out at once.
 */
package com.bramero.vwechat.adapter.workCircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;

import java.util.ArrayList;

public class PersonalWorkCircleListAdapter extends WorkCircleListAdapter {
    String senderPhoneNumber;

    /**
     * Leaves senderPhoneNumber null, and that null is what setupReplies hands to every reply
     * adapter it creates.
     */
    public PersonalWorkCircleListAdapter(Context context, ArrayList<WorkCircleInfo> interestCircleInfoList, String fromId) {
        super(context, interestCircleInfoList, fromId);
    }

    public PersonalWorkCircleListAdapter(Context context, ArrayList<WorkCircleInfo> interestCircleInfoList, String fromId, String senderPhoneNumber) {
        super(context, interestCircleInfoList, fromId);
        this.senderPhoneNumber = senderPhoneNumber;
    }

    @Override
    public void setupReplies(ArrayList cloneReplyList, ArrayList replyListNull, ListView replyListView, int groupPosition) {
        WorkCircleReplyAdapter workCircleReplyAdapter = new WorkCircleReplyAdapter(context, cloneReplyList, replyListNull, groupPosition, 1, senderPhoneNumber);
        replyListView.setAdapter(workCircleReplyAdapter);
        setListViewHeightBasedOnChildren(replyListView, workCircleReplyAdapter);
    }

    private void setListViewHeightBasedOnChildren(ListView listView, WorkCircleReplyAdapter workCircleReplyAdapter) {
        if (workCircleReplyAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < workCircleReplyAdapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh row, and measure(0, 0) asks
                // for that row's unconstrained natural size.
                View listItem = workCircleReplyAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The height is the rows plus the gaps between them: three rows of 40px with a 2px
            // divider give 120 + 2 × 2 = 124px.
            params.height = totalHeight + (listView.getDividerHeight() * (workCircleReplyAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }
}
