/*
 * Search bar view that inflates its input, clear, voice and quit controls in onFinishInflate and
 * reports queries to a SearchListener. Typing drives a search through a Handler that waits 200 ms
 * for typing to pause. The keyboard's search, done or go action searches at once and drops any
 * pending delayed search. The clear and quit controls empty the input, cancel pending searches and
 * call onClear, and quit also hides the bar. Several methods use inputView without a null check,
 * so they need the layout to be inflated first.
 */
package com.bramero.vwechat.common.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.rennodor.utils.StringUtils;

public class CommonSearchLayout extends FrameLayout
        implements View.OnClickListener {

    private EditText inputView;
    private TextView cancelView;
    private TextView quitView;
    private TextView voiceView;
    private String hint;
    private int inputType;
    private Handler searchHandler;
    private OnClickListener inputListener;
    private OnClickListener voiceListener;
    private SearchListener searchListener;
    /**
     * With 0, every text change starts a delayed search; any other value leaves searching to the
     * keyboard action and setText.
     */
    private int searchAction = 0;
    /**
     * True when the view's context is a MsgListActivity by class name; it picks the background and
     * keeps the quit control visible.
     */
    boolean inMsgList;

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text shows the clear control; the voice control stays hidden either
            // way.
            try {
                if (s.length() > 0) {
                    cancelView.setVisibility(View.VISIBLE);
                    voiceView.setVisibility(View.GONE);
                } else {
                    cancelView.setVisibility(View.GONE);
                    voiceView.setVisibility(View.GONE);
                }
                searchIfAllowed(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search, done and go actions start a search, and only when a listener is
            // set.
            if (searchListener != null
                    && (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO)) {
                try {
                    if (searchHandler != null) {
                        // Drops the queued delayed search so the same text is not reported twice.
                        searchHandler.removeMessages(0);
                    }
                    searchListener.onSearch(v.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning false leaves the action unconsumed, so the platform still applies its
            // default handling.
            return false;
        }
    };

    public CommonSearchLayout(Context context) {
        this(context, null);
    }

    public CommonSearchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        // Tests the class name of the context passed in, so a context wrapper around that activity
        // would not match.
        if (context.getClass().getName().contains("MsgListActivity")) {
            setBackgroundResource(R.drawable.top_bg1);
            inMsgList = true;
        } else {
            setBackgroundResource(R.color.gray_e6);
            inMsgList = false;
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // With null attrs the defaults apply: no hint and TYPE_CLASS_TEXT.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonSearchLayout);

        hint = typedArray.getString(0);
        inputType = typedArray.getInteger(1, EditorInfo.TYPE_CLASS_TEXT);

        typedArray.recycle();
    }

    // 仅在搜索动作为 0 时自动搜索
    private void searchIfAllowed(Editable s) {
        if (searchAction != 0) {
            return;
        }
        postDelayedSearch(s);
    }

    /**
     * Each call cancels the queued message and posts the current text with a 200 ms delay, so
     * typing "a" then "b" within 200 ms gives a single onSearch("ab").
     */
    private void postDelayedSearch(Editable s) {
        if (searchHandler == null) {
            // Created on first use, bound to the looper of the thread that first posts.
            searchHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // The listener is read when the message arrives, so one set after posting
                    // still receives the search.
                    if (searchListener != null) {
                        try {
                            searchListener.onSearch((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
        } else {
            searchHandler.removeMessages(0);
        }
        searchHandler.sendMessageDelayed(
                searchHandler.obtainMessage(0, s.toString()), 200);
    }

    public void addTextWatcher(TextWatcher watcher) {
        // Watchers added before inflation are dropped, because inputView is still null then.
        if (inputView != null)
            inputView.addTextChangedListener(watcher);
    }

    public void clearInput() {
        // setText fires the text watcher, which may queue a delayed search for the empty text;
        // removing messages afterwards cancels it, so clearing never searches.
        inputView.setText("");
        inputView.setEnabled(false);
        inputView.setEnabled(true);
        if (searchHandler != null) {
            searchHandler.removeMessages(0);
        }
    }

    public CharSequence getText() {
        // Returns an empty string before inflation.
        return inputView != null ? inputView.getText() : "";
    }

    public void requestInputFocus() {
        inputView.requestFocus();
    }

    public void focusInput() {
        requestInputFocus();
    }

    public void reset() {
        clearInput();
    }

    public void onVoiceRequested() {
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_search_input:
                if (inputListener != null) {
                    inputListener.onClick(v);
                }
                break;
            case R.id.common_search_cancel:
                clearInput();
                if (searchListener != null) {
                    searchListener.onClear();
                }
                break;
            case R.id.common_search_voice:
                // When setEditable has made the input TYPE_NULL, the voice hook is skipped, but
                // the external voice listener still runs.
                if (inputView.getInputType() != EditorInfo.TYPE_NULL) {
                    onVoiceRequested();
                }
                if (voiceListener != null) {
                    voiceListener.onClick(v);
                }
                break;
            case R.id.common_search_quite:
                clearInput();
                if (searchListener != null) {
                    searchListener.onClear();
                }
                // Hiding goes through the overridden setVisibility below.
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after this inflation; until then inputView and the others are
        // null.
        View.inflate(getContext(), R.layout.common_search_layout, this);

        inputView = findViewById(R.id.common_search_input);
        cancelView = findViewById(R.id.common_search_cancel);
        voiceView = findViewById(R.id.common_search_voice);
        // The voice control starts hidden, and the text watcher keeps it hidden.
        voiceView.setVisibility(GONE);
        quitView = findViewById(R.id.common_search_quite);
        quitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        inputView.setOnClickListener(this);
        voiceView.setOnClickListener(this);

        // Applies any hint read from XML or set before inflation.
        setHint(hint);
        inputView.setInputType(inputType);
        addTextWatcher(textWatcher);
        inputView.setOnEditorActionListener(editorActionListener);
    }

    public void setEditable(boolean on) {
        if (on){
            // Restores the input type read from XML; TYPE_NULL stops the soft keyboard from
            // editing the field.
            inputView.setInputType(inputType);
        }else{
            inputView.setInputType(EditorInfo.TYPE_NULL);
        }
    }

    public void setHint(String h) {
        hint = h;
        // An empty hint is stored but not applied, so the previous hint stays visible.
        if (inputView != null && StringUtils.isNotEmpty(hint)) {
            inputView.setHint(hint);
        }
    }

    public void setInputListener(OnClickListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setSearchAction(int action) {
        searchAction = action;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setText(CharSequence text) {
        if (inputView != null) {
            inputView.setText(text);
            inputView.setSelection(inputView.getText().length());
            // Searches whatever searchAction is; this post replaces the one the watcher may have
            // queued from setText, so only one search fires.
            postDelayedSearch(inputView.getText());
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // In the message list the quit control is made visible again on every visibility change.
        if (inMsgList){
            quitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置语音按钮监听
     */
    public void setVoiceListener(OnClickListener voiceListener) {
        this.voiceListener = voiceListener;
    }

}
