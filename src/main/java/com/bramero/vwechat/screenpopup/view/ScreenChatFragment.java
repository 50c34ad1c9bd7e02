/*
 * The chat detail pane of the popup: it shows the name, time, unread count and messages of one
 * chat, plus a reply box. ScreenChatPresenterImpl drives it through the ScreenChatView methods and
 * reads the typed text through getInputText. Taps on the frame or a message always ask the host to
 * show the unlock hint, and two taps within 500 ms make the presenter push the chat on. The send
 * button calls presenter.sendReply. The host activity must call setUnlockListener for taps to
 * reach it.
 */
package com.bramero.vwechat.screenpopup.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.screenpopup.presenter.ScreenChatPresenter;
import com.bramero.vwechat.screenpopup.presenter.ScreenChatPresenterImpl;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

public class ScreenChatFragment extends Fragment implements ScreenChatView, View.OnClickListener {
    /**
     * Created together with the fragment and kept across view recreation, as is the adapter.
     */
    private final ScreenChatPresenter presenter = new ScreenChatPresenterImpl(this);
    private final ScreenChatContextAdpter adapter = new ScreenChatContextAdpter();
    /**
     * Shared double-tap detector for message rows and the chat frame. Taps at 1000 and 1300 ms are
     * 300 ms apart, so pushChatInfo runs. Resetting lastClickTime to 0 means a third tap at 1700
     * ms is measured from 0 and starts a new pair instead of firing again.
     */
    private final OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onItemClick2(Object item) {
            if (clickListener != null) {
                clickListener.showUnlockToast();
            }

            // 500ms内的第二次点击视为双击
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 500) {
                presenter.pushChatInfo();
                lastClickTime = 0;
            } else {
                lastClickTime = currentTime;
            }
        }
    };
    private ClickUnLockToast clickListener;
    private long lastClickTime;
    private RecyclerView chatRecycler;
    private EditText inputView;
    private TextView nameView;
    private TextView timeView;
    private TextView countView;

    private void initViews(View view) {
        inputView = view.findViewById(R.id.input);
        nameView = view.findViewById(R.id.name);
        timeView = view.findViewById(R.id.time);
        countView = view.findViewById(R.id.count);
        chatRecycler = view.findViewById(R.id.chat_contents);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(true);
        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.setAdapter(adapter);

        view.findViewById(R.id.chat_frame).setOnClickListener(this);

        adapter.setOnItemClickListener(itemClickListener);

        // The adapter outlives the view, so a recreated view scrolls straight to the last message
        // it already holds.
        if (adapter.getItemCount() > 0) {
            chatRecycler.smoothScrollToPosition(adapter.getItemCount() - 1);
        }

        // Called after the RecyclerView has its adapter, so messages the presenter delivers
        // through showMessages have a list to land in.
        presenter.showChatInfo();

        view.findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * 显示某个会话
     */
    public void showChat(ChatListInfo chat) {
        if (presenter != null) {
            presenter.loadChat(chat);
        }
    }

    @Override
    public void onChatSelected(ChatListInfo chat) {
        if (clickListener != null) {
            clickListener.onChatSelected(chat);
        }
    }

    /**
     * 是否有输入的文本
     */
    public boolean hasInputText() {
        // MainScreenPopUpActivity.onNewIntent uses this to choose a light reload when the user has
        // typed something.
        return presenter != null && inputView != null && inputView.getText().length() > 0;
    }

    @Override
    public void setCount(String num) {
        if (countView != null) {
            // Text that fails to parse counts as 0 and is shown as is. "150" becomes "99+", while
            // "7" or non-numeric text is displayed unchanged.
            int number = 0;
            try {
                number = Integer.valueOf(num);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (number > 99) {
                countView.setText("99+");
            } else {
                countView.setText(num);
            }
        }
    }

    public void setUnlockListener(ClickUnLockToast clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public String getInputText() {
        // Needs onCreateView to have run, because inputView is only assigned in initViews.
        return inputView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_frame || id == R.id.chat_contents) {
            // Taps on the frame go through the same double-tap counter as taps on message rows.
            itemClickListener.onItemClick2(null);
        } else if (id == R.id.send) {
            presenter.sendReply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_content_layout, null);
        initViews(view);

        return view;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // Once the fragment is detached, getActivity is null and the runnable is silently dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void setTime(String time) {
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * Reloads the current chat by passing null to loadChat. ScreenPopUpActivity calls this instead
     * of its full refresh while the chat is visible and has typed text.
     */
    public void refresh() {
        if (presenter != null) {
            presenter.loadChat(null);
        }
    }

    @Override
    public void showMessages(List messages) {
        // The adapter keeps this list reference. The scroll is skipped for an empty list and
        // before the view exists.
        adapter.setItems(messages);
        adapter.notifyDataSetChanged();

        if (messages != null && !messages.isEmpty()) {
            if (chatRecycler != null) {
                chatRecycler.smoothScrollToPosition(messages.size() - 1);
            }
        }
    }
}
