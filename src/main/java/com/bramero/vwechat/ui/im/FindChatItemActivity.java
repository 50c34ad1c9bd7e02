/*
 * Shows the whole conversation for taskId, loaded for the logged-in member and sorted, scrolled to
 * the "position" extra so a search hit is on screen. The title is the "groupName" extra, or a
 * default when it is empty. The Handler's message 1 sorts the list again, refreshes the adapter
 * and turns on normal transcript mode.
 */
package com.bramero.vwechat.ui.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.adapter.SearchChatItemAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 搜索的单个聊天记录界面
 */
public class FindChatItemActivity extends BaseActivity {

    TextView            titleView;
    ListView            listView;
    MessageManager messageManager;
    ArrayList messages=new ArrayList<>();
    ACache cache;
    SearchChatItemAdapter adapter=null;
    String placeholder="";
    int scrollIndex=0;
    boolean autoScroll=true;
    float alpha=0.0f;
    int pageIndex=1;
    String keyword="";
    Bitmap avatar=null;
    String taskPhone="";
    int position=0;
    String lastContent = "";
    /**
     * taskId comes from the intent and is replaced by "-1" when blank; memberId is the logged-in
     * member's id.
     */
    String taskId = "", taskName = "",memberId="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchchat_item);
        this.loadChatView();
        initPending();
    }

    public void initPending() {

    }

    /**
     * 加载chat 列表。
     */
    public void loadChatView() {
        cache=ACache.get(this);
        memberId= LoginUtil.getMemberID(this);
        messageManager=MessageManager.getInstance(this);
        taskId = getIntent().getStringExtra("taskId");
        taskName  = getIntent().getStringExtra("taskName");
        taskPhone = getIntent().getStringExtra("taskPhone");
        position=getIntent().getIntExtra("position", 0);
        titleView=(TextView)findViewById(R.id.titleTextView);
        listView=(ListView)findViewById(R.id.im_message_list);
        // Transcript mode is disabled so the list stays at the selected position instead of
        // scrolling to the newest message.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        if (taskId == null || "".equals(taskId.trim())) {
            taskId = "-1";
        }
        // The messages are loaded with the logged-in member's id, unlike FindChatActivity, which
        // uses the "currentNum" extra.
        messages = (ArrayList) messageManager.getMsgNoOther(taskId,memberId);
        Collections.sort(messages);

        String name = StringUtils.defaultIfEmpty(getIntent().getStringExtra("groupName"));
        titleView.setText(name);
        adapter=new SearchChatItemAdapter(this, messages, listView,taskName,taskId,memberId);
        listView.setAdapter(adapter);
        // The position must index the same sorted list, which is why the list is sorted before the
        // adapter is built.
        listView.setSelection(position);
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // After a refresh, normal transcript mode scrolls to new items only while the list
                // is already at its bottom.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                Collections.sort(messages);
                adapter.setData(messages);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
