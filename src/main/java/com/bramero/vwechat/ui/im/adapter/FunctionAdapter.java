/*
 * Shows the function buttons of a chat screen's panel, each built from a map holding a background
 * resource under "image", a label under "name" and a numeric "id". Tapping a button's icon
 * dispatches on that id to the owning BaseIMActivity: hiding the panel, switching to private
 * input, or launching the file picker, favourites, camera or contact-card picker. The activity and
 * the cache holding the first-use reminder flag are read from fields when a tap happens.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.view.CollectionActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.rennodor.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class FunctionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<Map<String, Object>> items;//列表需要展示的数据
    BaseIMActivity activity;
    ACache cache;

    private class ChatHolder {
        private TextView titleView;
        private ImageView iconView;
        private LinearLayout layout;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //返回数据的总数
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //从convertView中寻找已经加载的布局
        ChatHolder holder;//与item类型对应
        if (convertView == null) {
            holder = new ChatHolder();
            // The inflater is created on the first bind from the parent's context and reused
            // afterwards.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.im_msg_detail_footer_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_function_choice);
            holder.iconView = convertView.findViewById(R.id.iv_function_choice);
            holder.titleView = convertView.findViewById(R.id.tv_function_choice);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }

        // The cast requires "image" to hold an Integer resource id; any other type throws
        // ClassCastException.
        holder.layout.setBackgroundResource((Integer) items.get(position).get("image"));
        holder.titleView.setText(items.get(position).get("name").toString());
        // Only the icon reacts to taps, and the listener is replaced on each bind so a recycled
        // view acts for its current position.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf lets the id be stored as an Integer or a String; a non-numeric
                // value throws NumberFormatException.
                int id = Integer.parseInt(String.valueOf(items.get(position).get("id")));
                switch (id) {
                    case 0:
                        // Id 0 closes the panel: the view is hidden, the activity's shown flag is
                        // cleared, then the activity is notified.
                        activity.functionLayout.setVisibility(View.GONE);
                        activity.functionPanelShown = false;
                        activity.onFunctionLayoutHidden();
                        return;
                    case 1://私信
                        activity.showFireInput();

                        return;
                    case 4://files
                        Intent intent = new Intent(activity, FileSelectActivity.class);
                        //最多选择5个文件
                        intent.putExtra("MAX_COUNT", 5);
                        intent.putExtra("RESULT_CODE", 1234);
                        activity.startActivityForResult(intent, 1234);
                        break;
                    case 3://收藏
                        activity.startActivity(new Intent(activity, CollectionActivity.class));

                        break;
                    case 8://拍摄
                        // The reminder is shown only while the per-user key (login name plus a
                        // fixed suffix) has no value in the cache; confirming stores "true", so
                        // later taps go straight to the camera.
                        if (StringUtils.isEmpty(cache.getAsString(LoginUtil.getLN() + "YHJF"))) {//用户没使用过阅后即焚
                            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                            builder.setTitle(activity.getString(R.string.friendly_reminder));
                            // The dialog cannot be cancelled, so the camera opens only through the
                            // confirm button.
                            builder.setMessage(activity.getString(R.string.private_message_destroy_30s))
                                    .setCancelable(false).setPositiveButton(activity.getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            cache.put(LoginUtil.getLN() + "YHJF", "true");
                                            dialog.cancel();
                                            dialog.dismiss();
                                            activity.showCameraPicker();
                                        }
                                    }).show();


                        } else {//用户使用过阅后即焚，直接调摄影
                            activity.showCameraPicker();
                        }
                        break;

                    case 6://名片
                        Intent intent1 = new Intent(activity, CallMemPickAndStartActivity.class);
                        // The picker starts with mode 600 and its result comes back under request
                        // code 123.
                        intent1.putExtra("mode", 600);
                        activity.startActivityForResult(intent1, 123);

                        break;

                    // Ids not listed, including 2, 5 and 7, do nothing.
                    default:
                        break;
                }
            }
        });
        return convertView;
    }
}
