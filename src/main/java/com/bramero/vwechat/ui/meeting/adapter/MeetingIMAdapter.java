/*
 * Meeting chat adapter that fills two hooks of BaseIMAdapter: initManagers supplies the meeting
 * DAO and the file downloader, and bindLongClickListeners attaches handlers each time a row is
 * bound. Long-pressing message text opens a copy menu, which also offers resend when the message's
 * reserve1 is "false". Tapping a map row opens a location screen with coordinates parsed from the
 * message content. Long presses on the map, content, voice, video and file areas all call
 * useTheDialog, which does nothing in this class, so apart from the voice area stopping playback
 * they have no visible effect unless a subclass overrides it.
 */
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
 * Meeting chat variant of BaseIMAdapter. It backs meetDao with MeetingDao and wires the
 * long-press menus.
 */
public class MeetingIMAdapter extends BaseIMAdapter {

    /**
     * Set only in initManagers; the constructor does not touch it.
     */
    protected MeetingDao meetDao;


    public MeetingIMAdapter(BaseIMActivity context, List<ChatEntity> list,
                            ListView pulListView, String taskName, String taskId, String currentNum) {

        super(context, list, pulListView, taskName, taskId, currentNum, "", "");

    }

    /**
     * Sets the DAO and the file loader inherited from BaseIMAdapter.
     */
    @Override
    protected void initManagers() {
        // Uses the activity field inherited from BaseIMAdapter, the same one used for the dialogs
        // and intents below.
        meetDao = MeetingDao.getInstance(activity);
        fileLoader = new AsyncDownFileLoader(activity);
    }

    //初始化item中的点击事件
    @Override
    protected void bindLongClickListeners(ChatHolder chatHolder, final int position, final ChatEntity nowChat) {
        // Handlers are attached again on every bind because they capture position and nowChat, and
        // a recycled row must act on the message it now shows.
        chatHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                builder.setTitle(appName);
                // Only a reserve1 of exactly "false" adds the resend item; a null reserve1 throws
                // NullPointerException here.
                if (dataList.get(position).getReserve1().equals("false")) {
                    // Splitting on ";" gives two items, so which is 0 for copy and 1 for resend.
                    String[] svs = "复制消息;重发".split(";");
                    builder.setItems(svs, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // android.text.ClipboardManager holds plain text, so the message
                                // content is copied as a string.
                                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(dataList.get(position).getContent());
                            } else {
                                activity.resendMessage(dataList.get(position));
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // With no ";" the split yields one item, so this menu offers copy only and its
                    // handler ignores which.
                    String[] svs = "复制消息".split(";");
                    builder.setItems(svs, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(dataList.get(position).getContent());
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                // Returning false leaves the long press unconsumed, so a click listener on the
                // same view would also fire when the finger lifts.
                return false;
            }
        });
        chatHolder.mapLayout.setOnClickListener(new View.OnClickListener() { //查看地图

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        IMLocation2Activity.class);
                // The content is read as "latitude#longitude#destination"; for example
                // "31.2#121.5#Office" gives 31.2, 121.5 and "Office". Fewer than three parts throw
                // ArrayIndexOutOfBoundsException, and a part that is not a number throws
                // NumberFormatException.
                intent.putExtra("latitude", new Double(dataList.get(position).getContent().split("#")[0]));
                intent.putExtra("longitude", new Double(dataList.get(position).getContent().split("#")[1]));
                intent.putExtra("dest", dataList.get(position).getContent().split("#")[2]);
                activity.startActivity(intent);

            }
        });
        //地图长按事件

        chatHolder.mapLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                useTheDialog(position, nowChat);
                // This returns false and the same view has a tap handler, so a long press on the
                // map is followed by the location screen opening as well.
                return false;
            }
        });

        chatHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {//文字   

            @Override
            public boolean onLongClick(View v) {
                useTheDialog(position, nowChat);
                return false;
            }
        });
        chatHolder.voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {//语音

            @Override
            public boolean onLongClick(View v) {
                // Any playing audio is stopped and isPlayingAudio is cleared before the menu opens.
                // notifyDataSetChanged then redraws the voice items in the stopped state.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    isPlayingAudio = false;
                } else {
                    isPlayingAudio = false;
                }
                notifyDataSetChanged();
                useTheDialog(position, nowChat);
                return false;
            }
        });
        chatHolder.videoLayout.setOnLongClickListener(new View.OnLongClickListener() {//视屏

            @Override
            public boolean onLongClick(View v) {
                useTheDialog(position, nowChat);
                return false;
            }
        });
        chatHolder.fileLayout.setOnLongClickListener(new View.OnLongClickListener() {//其他文件

            @Override
            public boolean onLongClick(View v) {
                useTheDialog(position, nowChat);
                return false;
            }
        });

    }

    //长点击事件
    protected void useTheDialog(final int position, final ChatEntity nowChat) {

    }

}
