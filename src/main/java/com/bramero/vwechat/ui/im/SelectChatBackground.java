/*
 * Shows a three-column grid of preset colour resources. Tapping one saves it in the
 * "chatBackground" preferences under keys built from the member id and the chat's taskId. It then
 * returns the pick with type 1 as the activity result and finishes.
 */
package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;

/**
 * The preset chat backgrounds: the one picked is stored for the member and chat as type 1 (a
 * resource id) and returned to SetChatBgActivity.
 */
public class SelectChatBackground extends BaseActivity {
    /**
     * Colour resource ids, used both to paint each cell and as the stored value; a grid position
     * indexes straight into this array.
     */
    static final int[] BACKGROUNDS = {R.color.color_f3f4f5, R.color.white, R.color.background_item_y,
            R.color.color_bad6ef, R.color.background_color};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String taskId = getIntent().getStringExtra("taskId");
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return BACKGROUNDS.length;
            }

            @Override
            public Object getItem(int position) {
                return BACKGROUNDS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are plain Views, so only size and background need resetting; each
                // cell spans its column and is 300 pixels tall.
                View view = convertView != null ? convertView : new View(SelectChatBackground.this);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                view.setBackgroundResource(BACKGROUNDS[position]);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor pref = getSharedPreferences("chatBackground", 0).edit();
                // The key is the member id followed by the taskId, so each member keeps one
                // background per chat; a null taskId is concatenated as "null".
                pref.putInt(LoginUtil.getMemberID(SelectChatBackground.this) + taskId, BACKGROUNDS[position]);
                // The type is kept beside the value under its own key, with the same
                // member-and-chat suffix.
                pref.putInt("chatBackgroundType" + LoginUtil.getMemberID() + taskId, 1);
                // commit writes synchronously, so both entries are stored before the result is set
                // and the screen closes.
                pref.commit();
                Intent result = new Intent();
                result.putExtra("background", BACKGROUNDS[position]);
                result.putExtra("type", 1);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(grid);
    }
}
