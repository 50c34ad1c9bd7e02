/*
 * After each edit, the part of the text before '@' is joined to each host from setAdapterString.
 * Only the joined addresses that still start with the whole typed text are listed. The drop-down
 * list is then replaced with a new adapter. init must be called to set the threshold and install
 * the listener, and each edit reads whatever hosts array is set at that moment.
 */
package com.bramero.vwechat.mail.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An address field that offers "name@host" for each known mail host as the user types the name.
 */
public class CustomEditText extends AutoCompleteTextView {

    /**
     * Starts empty, and a null passed in becomes empty, so nothing is offered until hosts are set.
     */
    private String[] hosts = new String[0];

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapterString(String[] hosts) {
        this.hosts = hosts == null ? new String[0] : hosts;
    }

    public void init(final Context context) {
        // A threshold of 1 lets the list open from the first typed character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                String name = at < 0 ? text : text.substring(0, at);
                List<String> items = new ArrayList<>();
                for (String host : hosts) {
                    String item = name + "@" + host;
                    if (!name.isEmpty() && item.startsWith(text)) {
                        items.add(item);
                    }
                }
                setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, items));
            }
        });
    }
}
