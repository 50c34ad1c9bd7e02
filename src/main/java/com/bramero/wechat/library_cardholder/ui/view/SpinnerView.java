/*
 * A compound view that works as a drop-down picker over the phone_type string array. Tapping the
 * spinner area opens a PopupWindow list below it, and picking a row writes that string into the
 * text field, stores its position and closes the popup. The SpinnerSelecton methods split the
 * work: setSelectedItemPosition only records an index and setSelection only updates the text, so
 * the shown text and the stored index change together only through a row tap.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.wechat.library_cardholder.R;

public class SpinnerView extends RelativeLayout implements View.OnClickListener, SpinnerSelecton {

    private RelativeLayout spinner;
    private TextView mEtInput;
    private PopupWindow mWindow;

    /**
     * Defaults to the first array entry and is the text shown again each time the popup opens.
     */
    private int index = 0;
    /**
     * Field initializers run after the RelativeLayout constructor, so getContext is already usable
     * here; the array is loaded once per view.
     */
    private String[] mDatas = getContext().getResources().getStringArray(R.array.phone_type);

    public SpinnerView(Context context) {
        this(context, null);
    }

    public SpinnerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the spinner layout directly into this view, which is why the child ids can be
        // looked up right after.
        View.inflate(context, R.layout.spinner, this);
        mEtInput = findViewById(R.id.et_input);
        spinner = findViewById(R.id.spinner);
        spinner.setOnClickListener(this);

    }

    private void clickArrow() {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View contentView = inflater
                .inflate(R.layout.item, null );

        // The popup is created only on the first open, sized from the spinner's width at that
        // moment plus 45 pixels; later opens reuse it.
        if (mWindow == null) {
            mWindow = new PopupWindow(contentView, spinner.getWidth() + 45,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setFocusable(true);
            mWindow.setOutsideTouchable(true);
            // A background is set along with focusable and outside-touchable so touches outside
            // the popup close it.
            mWindow.setBackgroundDrawable(new ColorDrawable());
        }
        ListView listView = (ListView) contentView.findViewById(R.id.spinner_data);

        // 数据适配器
        MyAdapter adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Each opening shows the stored type's text again.
        setSelection(index);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the same phone_type array as mDatas, so the chosen text matches the row
                // that was tapped.
                setText(getContext().getResources().getStringArray(R.array.phone_type)[position]);
                setSelectedItemPosition(position);
                dismiss();
            }
        });
        // The offsets shift the popup 25 pixels left and 10 pixels up from the spinner's
        // lower-left corner.
        mWindow.showAsDropDown(spinner, -25, -10);
    }

    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    @Override
    public int getSelectedItemPosition() {
        return this.index;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the spinner area open the list.
        if (v == spinner) {
            clickArrow();
        }

    }

    @Override
    public void setSelectedItemPosition(int index) {
        this.index = index;
    }

    @Override
    public void setSelection(int index) {
        // The index must lie between 0 and the array length minus 1, otherwise the array access
        // throws.
        setText(mDatas[index]);

    }

    // 对外提供方法
    public void setText(String text) {
        mEtInput.setText(text);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per phone_type entry.
            return mDatas.length;
        }

        @Override
        public Object getItem(int position) {
            return mDatas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and tagged with a holder; recycled rows reuse it, so only the
            // text is rebound.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.spinner_item,
                        null);

                holder = new ViewHolder();
                holder.type = (TextView) convertView.findViewById(R.id.type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.type.setText(mDatas[position]);

            return convertView;
        }

    }

    /**
     * Holds the single label of a drop-down row for reuse across recycled views.
     */
    class ViewHolder {
        TextView type;
    }

}
