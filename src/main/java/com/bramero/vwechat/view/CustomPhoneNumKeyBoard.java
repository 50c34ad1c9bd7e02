/*
 * A phone dial pad view that inflates its own layout once its XML inflation finishes. It contains
 * an input field that never raises the system soft keyboard, a 3-column grid of twelve keys, and
 * show, hide, call and delete buttons. Key taps replace the selection or insert at the cursor;
 * delete removes the selection or the character before the cursor, and a long press on delete
 * clears everything. Showing and hiding switch between the key area and the show button and notify
 * the status listener. Most methods dereference views found in onFinishInflate, so they throw if
 * called before it.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.groupmanage.view.RecycleViewDivider;

public class CustomPhoneNumKeyBoard extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Parallel to keyIcons: the adapter position indexes both, so the label typed and the icon
     * drawn always come from the same slot; twelve entries in three columns make four rows.
     */
    private static final String[] keyLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final int[] keyIcons = new int[]{R.drawable.one_icon, R.drawable.two_icon, R.drawable.three_icon,
            R.drawable.four_icon, R.drawable.five_icon, R.drawable.six_icon, R.drawable.seven_icon, R.drawable.eight_icon,
            R.drawable.nine_icon, R.drawable.left_icon, R.drawable.zero_icon, R.drawable.right_icon};

    private EditText input;

    private View showButton; //Show button.

    private OnKeyBoardShowStatusListener statusListener;

    private boolean keyboardShown = false;

    private View keyLayout;

    /**
     * Holds only one watcher: a second call before inflation replaces the first, and only the last
     * one is attached.
     */
    private TextWatcher pendingWatcher;

    public interface OnCallListener {
        void onCall(String value);
    }

    private OnCallListener callListener;

    public interface OnKeyBoardShowStatusListener {
        void onShow();

        void close();
    }

    public CustomPhoneNumKeyBoard(Context context) {
        super(context);
    }

    public CustomPhoneNumKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPhoneNumKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnKeyBoardShowStatusListener(OnKeyBoardShowStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Attaches the watcher directly once the input exists; before inflation it is kept and
     * attached in onFinishInflate.
     */
    public void addInputWatcher(TextWatcher watcher) {
        if (input != null) {
            input.addTextChangedListener(watcher);
        } else {
            pendingWatcher = watcher;
        }
    }

    // Hide keyboard.
    public void hideKeyboard() {
        // Needs onFinishInflate to have run, since keyLayout and showButton are null until then.
        keyLayout.setVisibility(GONE);
        showButton.setVisibility(VISIBLE);
        keyboardShown = false;
        if (statusListener != null) {
            statusListener.close();
        }
    }

    // Show keyboard.
    public void showKeyboard() {
        keyLayout.setVisibility(VISIBLE);
        showButton.setVisibility(GONE);
        keyboardShown = true;
        if (statusListener != null) {
            statusListener.onShow();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Does what showKeyboard does, but also focuses the input and moves the cursor to the
            // end of the text.
            case R.id.keyboard_show:
                keyLayout.setVisibility(VISIBLE);
                input.requestFocus();
                input.setSelection(input.getText().length());
                showButton.setVisibility(GONE);
                keyboardShown = true;
                if (statusListener != null) {
                    statusListener.onShow();
                }
                break;
            case R.id.keyboard_hide:
                hideKeyboard();
                break;
            case R.id.keyboard_call:
                if (callListener != null) {
                    callListener.onCall(input.getText().toString());
                }
                break;
            case R.id.keyboard_delete:
                Editable edt = input.getText();
                int start = input.getSelectionStart();
                int end = input.getSelectionEnd();
                // With a selection the whole range is removed; otherwise one character before the
                // cursor goes. For "123" with the cursor at 3: deleteStart is 2 and the text
                // becomes "12". At position 0, -1 is clamped to 0 and delete(0, 0) changes
                // nothing.
                int deleteStart = start < end ? start : end - 1;
                edt.delete(deleteStart >= 0 ? deleteStart : 0, end);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //Inflate the layout and get the form's EditText.
        View.inflate(getContext(), R.layout.custom_keyboard, this);
        showButton = findViewById(R.id.keyboard_show);
        keyLayout = findViewById(R.id.keyboard_layout);
        input = findViewById(R.id.keyboard_input);
        showButton.setOnClickListener(this);
        // Stops the system keyboard from appearing on focus, so only the on-screen keys enter
        // text.
        input.setShowSoftInputOnFocus(false);

        findViewById(R.id.keyboard_delete).setOnClickListener(this);
        findViewById(R.id.keyboard_delete).setOnLongClickListener(this);

        findViewById(R.id.keyboard_hide).setOnClickListener(this);
        findViewById(R.id.keyboard_call).setOnClickListener(this);

        //Register any pending TextWatcher.
        if (pendingWatcher != null) {
            addInputWatcher(pendingWatcher);
        }


        RecyclerView recyclerView = findViewById(R.id.keyboard_keys);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
                // Replaces the parent's height limit with AT_MOST of the largest size a
                // MeasureSpec can hold, so the grid measures to the full height of its four rows
                // instead of being clipped.
                super.onMeasure(recycler, state, widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // Dividers are added in both orientations so that every key cell is outlined.
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));

        RecyclerView.Adapter keysAdapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return keyLabels.length;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((KeyViewHolder) holder).bind();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new KeyViewHolder(View.inflate(getContext(), R.layout.keyboard_key, null));
            }

            class KeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                final View keyView;

                public KeyViewHolder(@NonNull View itemView) {
                    super(itemView);
                    keyView = itemView.findViewById(R.id.key);
                    itemView.setOnClickListener(this);
                }

                public void bind() {
                    // The background comes from keyIcons at this holder's position, the same index
                    // onClick uses for keyLabels.
                    keyView.setBackgroundResource(keyIcons[getLayoutPosition()]);
                }

                @Override
                public void onClick(View v) {
                    Editable edt = input.getText();
                    int start = input.getSelectionStart();
                    int end = input.getSelectionEnd();
                    // For "1234" with "23" selected, tapping 9 gives "194"; with no selection the
                    // label is inserted at the cursor.
                    if (start < end) {
                        edt.replace(start, end, keyLabels[getLayoutPosition()]);
                    } else {
                        edt.insert(input.getSelectionStart(), keyLabels[getLayoutPosition()]);
                    }
                }
            }
        };

        recyclerView.setAdapter(keysAdapter);
    }

    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.keyboard_delete:
                //delete all
                Editable editable = input.getText();
                editable.clear();
                break;
        }
        // Returning false leaves the long press unconsumed, so the delete click can still follow;
        // on the now empty text it removes nothing.
        return false;
    }

    /**
     * Silently ignored before inflation, since the input does not exist yet.
     */
    public void setCallNum(String number) {
        if (input == null) {
            return;
        }
        input.setText(number);
    }

    public void setOnCallListener(OnCallListener callListener) {
        this.callListener = callListener;
    }
}
