/*
 * Shows one conversation's messages and lets the user search them by content. readIntentData reads
 * taskId, taskName and currentNum, loads the conversation from MessageManager and sorts it. A
 * non-empty keyword shows the search panel with sorted, highlighted matches; a clear or empty
 * keyword hides the panel. Tapping a match opens FindChatItemActivity at that message's index in
 * the full sorted list, found by matching ids.
 */
package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchListener;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.adapter.DefaultIMChatAdapter;
import com.bramero.vwechat.ui.im.adapter.SearchChatAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FindChatActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The full conversation in sorted order; indexes into it are what findOriginalPosition
     * returns.
     */
    private ArrayList allMessages;
    private String currentNum;
    private String taskName;
    private ListView chatListView;
    private SearchChatAdapter searchAdapter;
    private String taskId;
    private RelativeLayout searchChatLayout;
    private ListView searchListView;
    private MessageManager messageManager;
    private TextView searchWarnView;
    private RelativeLayout chatLayout;
    private final TextViewHighLightUtil highlighter = new TextViewHighLightUtil();
    /**
     * Results of the latest search; onItemClick positions index into this list.
     */
    private ArrayList searchMessages;
    private DefaultIMChatAdapter chatAdapter;

    /**
     * 执行搜索
     */
    private void doSearch(String keyword) {
        // The pattern is set before the query so the adapter highlights this keyword in the
        // results.
        highlighter.setPattern(keyword);
        try {
            searchChatLayout.setVisibility(View.VISIBLE);
            // A blank taskId becomes "-1" for the query; readIntentData used the raw value.
            if (taskId == null || "".equals(taskId.trim())) {
                taskId = "-1";
            }
            searchMessages = (ArrayList) messageManager.getDetailInfosByContent(
                    taskId, currentNum, keyword);
            if (searchMessages != null && searchMessages.size() > 0) {
                // The results are sorted the same way as allMessages, so both lists share one
                // order.
                Collections.sort(searchMessages);
                searchAdapter = new SearchChatAdapter(this, searchMessages, currentNum);
                searchListView.setAdapter(searchAdapter);
                searchAdapter.setHighlighter(highlighter);
                searchListView.setVisibility(View.VISIBLE);
                searchWarnView.setVisibility(View.GONE);
            } else {
                searchListView.setVisibility(View.GONE);
                searchWarnView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            searchListView.setVisibility(View.GONE);
            searchWarnView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化聊天列表.
     */
    private void initChatList() {
        chatAdapter = new DefaultIMChatAdapter(this, allMessages, taskName, taskId, currentNum);
        chatListView.setAdapter(chatAdapter);
    }

    /**
     * 读取传递过来的数据
     */
    private void readIntentData() {
        messageManager = MessageManager.getInstance(this);
        Intent intent = getIntent();
        if (null != intent) {
            taskId = intent.getStringExtra("taskId");
            taskName = intent.getStringExtra("taskName");
            currentNum = intent.getStringExtra("currentNum");
            allMessages = (ArrayList) messageManager.getMsgNoOther(taskId, currentNum);
            // Sorting needs the elements to be Comparable; the order comes from their compareTo.
            Collections.sort(allMessages);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
        searchListView = (ListView) findViewById(R.id.searchChatListView);
        searchChatLayout = (RelativeLayout) findViewById(R.id.searchChatLayout);
        searchWarnView = (TextView) findViewById(R.id.searchWarnTextView);
        // Consumes every touch, so views beneath this one get none.
        findViewById(R.id.vie).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        chatListView = (ListView) findViewById(R.id.chatListView);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        searchListView.setOnItemClickListener(this);
        //初始化搜索框
        CommonSearchLayout comSearchView = (CommonSearchLayout) findViewById(R.id.search_layout);
        comSearchView.setSearchListener(new SearchListener() {
            @Override
            public void onSearch(String keyword) {
                if (StringUtils.isNotEmpty(keyword)) {
                    doSearch(keyword);
                } else {
                    searchChatLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClear() {
                searchChatLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取原平位置.
     */
    int findOriginalPosition(int i) {
        // Scans the whole list and keeps the last index whose id matches the result at i, or 0 if
        // none matches. For example, if result 2 has id 42 and allMessages holds id 42 at index 7,
        // it returns 7.
        int originalPosition = 0;
        for (int j = 0; j < allMessages.size(); j++) {
            if (((ChatEntity) allMessages.get(j)).getId() == ((ChatEntity) searchMessages
                    .get(i)).getId()) {
                originalPosition = j;
            }
        }
        return originalPosition;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_chat_item);
        // Data is read first because initChatList builds its adapter from allMessages, and
        // initViews must run before setListener and initChatList use the views.
        readIntentData();
        initViews();
        setListener();
        initChatList();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.searchChatListView:
                Intent i = new Intent(FindChatActivity.this, FindChatItemActivity.class);
                i.putExtra("taskId", taskId);
                i.putExtra("groupName", StringUtils.defaultIfEmpty(getIntent().getStringExtra("groupName")));
                i.putExtra("taskName", taskName);
                i.putExtra("taskPhone", currentNum);
                // Passes the index in the full list, not in the results, so the next screen can
                // scroll to that message.
                i.putExtra("position", findOriginalPosition(position));
                startActivity(i);
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
                break;
        }
    }


}
