package com.bramero.vwechat.ui.demoaddress;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bramero.vwechat.managecompany.model.IQuickListener;

import java.util.HashMap;

/**
 * The letter index beside the phone-contact lists: touching a letter moves the list to the first
 * contact filed under it (the adapter hands over letter -> position).
 */
public class QuickAlphabeticBar extends com.bramero.vwechat.managecompany.view.impl.QuickAlphabeticBar
        implements IQuickListener {
    private ListView listView;
    private HashMap<String, Integer> alphaIndexer;

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        // null keeps the default letters "#", "A" ... "Z".
        setAlphabet(this, (String[]) null);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setHight(int height) {
        setMinimumHeight(height);
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    @Override
    public void onConfirm(String letter) {
        Integer position = alphaIndexer == null ? null : alphaIndexer.get(letter);
        if (position != null && listView != null) {
            listView.setSelection(position);
        }
    }

    @Override
    public void onCancel() {
    }
}
