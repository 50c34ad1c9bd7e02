/*
 * The chat-list pane of the popup. The host activity fills it through setItems. Every tap asks the
 * host to show the unlock hint. Two taps on the same row within 500 ms report that chat to the
 * host through onChatSelected, or null when its isType is "1". The host must call
 * setUnlockListener before taps can reach it.
 */
package com.bramero.vwechat.screenpopup.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.groupmanage.view.RecycleViewDivider;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

public class ScreenChatListFragment extends Fragment implements ScreenChatListView {
    private final ScreenChatListAdpter adapter = new ScreenChatListAdpter();
    /**
     * Both the time and the row must match. Tap A at 1000 ms then B at 1200 ms: within 500 ms, but
     * B is not A, so nothing is selected and the clock resets to 0. A further tap on B at 1400 ms
     * only restarts timing, so a real double tap on B is still needed.
     */
    private final OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onItemClick2(Object item) {
            if (unlockListener != null) {
                unlockListener.showUnlockToast();
            }

            // 500ms内对同一项的第二次点击视为双击
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 500) {
                lastClickTime = 0;

                // Inside the try, so a missing unlockListener or a non-ChatListInfo item is caught
                // and printed instead of crashing.
                if (item == lastClicked) {
                    try {
                        ChatListInfo chat = (ChatListInfo) item;
                        if ("1".equals(chat.getIsType())) {
                            unlockListener.onChatSelected(null);
                        } else {
                            unlockListener.onChatSelected(chat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                lastClickTime = currentTime;
            }

            // Updated on every tap, so the same-item check always compares against the tap just
            // before.
            lastClicked = item;
        }
    };
    private RecyclerView listView;
    private ClickUnLockToast unlockListener;

    /**
     * 列表中最后点击的项
     */
    private Object lastClicked;
    private long lastClickTime;

    private void initViews(View view) {
        listView = view.findViewById(R.id.chats);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // Adds a thin divider between rows, using the padding_1 dimension as its thickness and a
        // fixed color resource.
        listView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, (int) getResources().getDimension(R.dimen.padding_1), getResources().getColor(R.color.color_33d6d7dc)));
        if (adapter != null && adapter.getItemCount() > 0) {
            listView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }

        if (adapter != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * The adapter keeps the given list reference. Before onCreateView, only the adapter is
     * updated, and initViews scrolls it to the end later.
     */
    public void setItems(List items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        if (items != null && !items.isEmpty()) {
            if (listView != null) {
                listView.smoothScrollToPosition(items.size() - 1);
            }
        }
    }

    public void setUnlockListener(ClickUnLockToast unlockListener) {
        this.unlockListener = unlockListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_chat_layout, null);
        initViews(view);

        return view;
    }
}
