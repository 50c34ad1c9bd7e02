package com.bramero.vwechat.ui.meeting.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ListView;

import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.BaseIMAdapter;
import com.bramero.vwechat.ui.im.IMLocation2Activity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.operate.AsyncDownFileLoader;
import com.bramero.vwechat.ui.meeting.db.MeetingDao;

import java.util.List;

/**
 * Meeting chat variant of BaseIMAdapter. It backs the inherited meetDao with MeetingDao and wires
 * the long-press menus.
 */
public class MeetingIMAdapter extends BaseIMAdapter {


    public MeetingIMAdapter(BaseIMActivity context, List<ChatEntity> list,
                            ListView pulListView, String taskName, String taskId, String currentNum) {

        super(context, list, pulListView, taskName, taskId, currentNum, "");

    }

    /**
     * Sets the DAO and file loader fields inherited from BaseIMAdapter.
     */
    protected void initDatMethod() {
        meetDao = MeetingDao.getInstance(context);
        asyncDownFileLoader = new AsyncDownFileLoader(context);
    }

    //初始化item中的点击事件
    @Override
    protected void initListener(ChatHolder chatHolder, final int position, final ChatEntity nowChat) {
        chatHolder.contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                builder.setTitle(taskName);
                // A reserve1 of "false" adds a resend item to the menu. reserve1 must not be null,
                // because equals is called on it.
                if (chatList.get(position).getReserve1().equals("false")) {
                    // Menu order matters: which 0 copies, any other index resends.
                    String[] svs = "复制消息;重发".split(";");
                    builder.setItems(svs, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(chatList.get(position).getContent());
                            } else {
                                context.reSendMsg(chatList.get(position));
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    String[] svs = "复制消息".split(";");
                    builder.setItems(svs, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(chatList.get(position).getContent());
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                // Returning false leaves the long press unconsumed, so a click listener on the
                // same view can still run on release.
                return false;
            }
        });
        chatHolder.ll_map.setOnClickListener(new View.OnClickListener() { //查看地图

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,
                        IMLocation2Activity.class);
                // Map content is "latitude#longitude#dest", for example "31.2#121.5#Gate A" gives
                // 31.2, 121.5 and "Gate A". Fewer than three parts throws, and non-numeric
                // coordinates throw NumberFormatException.
                intent.putExtra("latitude", new Double(chatList.get(position).getContent().split("#")[0]));
                intent.putExtra("longitude", new Double(chatList.get(position).getContent().split("#")[1]));
                intent.putExtra("dest", chatList.get(position).getContent().split("#")[2]);
                context.startActivity(intent);

            }
        });
        //地图长按事件

        chatHolder.ll_map.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // useTheDialog has an empty body here, so these long presses do nothing unless a
                // subclass overrides it.
                useTheDialog(position, nowChat);
                return false;
            }
        });

        chatHolder.ll_content.setOnLongClickListener(new View.OnLongClickListener() {//文字   

            @Override
            public boolean onLongClick(View v) {
                useTheDialog(position, nowChat);
                return false;
            }
        });
        chatHolder.ll_yuyin.setOnLongClickListener(new View.OnLongClickListener() {//语音

            @Override
            public boolean onLongClick(View arg0) {
                // Any playing audio is stopped and playState is cleared before the menu opens.
                // notifyDataSetChanged then redraws the voice items in the stopped state.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    playState = false;
                } else {
                    playState = false;
                }
                notifyDataSetChanged();
                useTheDialog(position, nowChat);
                return false;
            }
        });
        chatHolder.ll_vedio.setOnLongClickListener(new View.OnLongClickListener() {//视屏

            @Override
            public boolean onLongClick(View arg0) {
                useTheDialog(position, nowChat);
                return false;
            }
        });
        chatHolder.ll_file.setOnLongClickListener(new View.OnLongClickListener() {//其他文件

            @Override
            public boolean onLongClick(View arg0) {
                useTheDialog(position, nowChat);
                return false;
            }
        });

    }

    //长点击事件
    protected void useTheDialog(final int position, final ChatEntity nowChat) {

    }

}
