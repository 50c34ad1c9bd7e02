/*
 * Shows a searchable list of people to pick for a meeting, marking each as chosen or not and
 * passing taps to the click listener. A keyword set with SetKeyWord filters rows by name or phone
 * substring; getItemCount and getShowDataSet apply the same filter, so positions handed to
 * onBindViewHolder index the filtered list. Fixed member ids, held as one delimited string, are
 * always drawn as chosen and, like the logged-in user, cannot be toggled by tapping. isFixed is
 * static and package-visible so HorizontalListViewAdapter applies the same whole-id match.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter<SelectorModel> {
    private Context mContext;
    private String fixationIds = "";
    /**
     * Current search text, where empty means no filtering; setting it does not notify the
     * RecyclerView, so callers must refresh the view themselves.
     */
    private String key = "";


    public SelectAdapter(Context context) {
        mContext = context;
    }

    public void SetKeyWord(String key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void appendData(List<SelectorModel> items) {
        if (items != null && !items.isEmpty()) {
            // Unlike HorizontalListViewAdapter, every model is kept regardless of its selected
            // flag; null or empty input only triggers a redraw.
            dataSet.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List<SelectorModel> list = new ArrayList<SelectorModel>();
        // The count must equal getShowDataSet().size(); the filter below duplicates that method's,
        // so change both together or binding will index past the shown list.
        if (key.length() == 0) return super.getItemCount();
        for (int i = 0; i < dataSet.size(); i++) {
            SelectorModel m = dataSet.get(i);
            if (m.getName().contains(key) || m.getPhone().contains(key)) {
                list.add(m);
            }
        }
        return list.size();
    }

    public void setFixationData(String fixationData) {
        this.fixationIds = fixationData;
    }

    /**
     * Finds id inside fixationIds only as a whole token: a hit counts when the characters just
     * before and after it are absent or are not letters or digits. With "12,123" and id "23", the
     * only hit is at index 4, but index 3 holds '1', so the result is false; id "12" hits index 0
     * followed by ',', so the result is true.
     */
    static boolean isFixed(String fixationIds, String id) {
        int idx = fixationIds.indexOf(id);
        while (idx >= 0) {
            int end = idx + id.length();
            boolean startOk = idx == 0 || !Character.isLetterOrDigit(fixationIds.charAt(idx - 1));
            boolean endOk = end == fixationIds.length() || !Character.isLetterOrDigit(fixationIds.charAt(end));
            if (startOk && endOk) return true;
            // Resumes one past the last hit so overlapping occurrences are also tried.
            idx = fixationIds.indexOf(id, idx + 1);
        }
        return false;
    }

    public List<SelectorModel> getShowDataSet() {
        List<SelectorModel> list = new ArrayList<SelectorModel>();
        // With no keyword this returns whatever getDataSet returns; otherwise it returns a new
        // list holding only the matches.
        if (key.length() == 0) return super.getDataSet();
        for (int i = 0; i < dataSet.size(); i++) {
            SelectorModel m = dataSet.get(i);
            if (m.getName().contains(key) || m.getPhone().contains(key)) {
                list.add(m);
            }
        }
        return list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        ((MyViewHolder) holder).bind(getShowDataSet().get(position), listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_slr_meeting2, parent, false);
        return new MyViewHolder(view);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;

        ImageView circleimage;

        ImageView select_phone;

        LinearLayout item_slr;

        TextView personal_number;

        TextView duty_name;

        TextView part_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.personal_name);
            circleimage = itemView.findViewById(R.id.personal_image);
            select_phone = itemView.findViewById(R.id.select_phone);
            item_slr = itemView.findViewById(R.id.linear_person);
            personal_number = itemView.findViewById(R.id.personal_number);
            duty_name = itemView.findViewById(R.id.duty_name);
            part_name = itemView.findViewById(R.id.part_name);
        }

        public void bind(final SelectorModel data, final onClickListener<SelectorModel> listener) {
            mTextView.setText(data.getName());

            personal_number.setText(data.getPhone());

            duty_name.setText(data.getDuty());

            part_name.setText(data.getPartName());

            HeadIconLoader.getInstance().loadHeadWithDefault(data.getMemberid(), data.getAvatar(), circleimage);

            // A fixed member shows the chosen mark even when its selector flag is false.
            if (data.isSelector() || (isFixed(fixationIds, data.getMemberid()))) {
                select_phone.setBackgroundResource(R.drawable.choice);
            } else {
                select_phone.setBackgroundResource(R.drawable.choice2);
            }
            item_slr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the logged-in user or a fixed member are swallowed; any other tap
                    // goes to the listener, which is called without a null check, so it must be
                    // set before rows are bound.
                    if (!(data.getMemberid().equals(LoginUtil.getMemberID())) && !(isFixed(fixationIds, data.getMemberid()))) {
                        listener.onClick(data);
                    }
                }
            });
        }
    }

}
