/*
 * Fills a grid of CollectionAppDTO items: clicking a cell opens its item, and a visible delete
 * button removes it. getView inflates a fresh channel_item view for each position. showType 1
 * cells show an icon loaded by Glide over a placeholder chosen by item type, and any other
 * showType is drawn empty. Type 5 items get a local icon picked from their decoded id, plus a warn
 * badge. Deletion only changes the local list: the click records the position with
 * setRemovePosition, then removeSelectedItem drops that index and refreshes.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.util.CircleImageView;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DragAdapterUn extends BaseAdapter {
    boolean showLastEmpty = true;
    public List items;
    // With hideAfterAnim and hiddenPosition, makes getView draw one cell blank once, provided
    // dragging is false.
    private boolean dragging = false;
    private boolean hideAfterAnim = false;
    private int hiddenPosition;
    private boolean needsRefresh = false;
    private final Context context;
    // Index used by removeSelectedItem; -1 means no position has been chosen.
    private int removePosition = -1;
    private LinearLayout containerView;
    private CircleImageView warnIcon;
    private TextView titleView;
    private ImageView iconView;
    private ImageView deleteView;
    private FrameLayout deleteContainer;
    private final OnItemClick itemClickListener;
    // Local icons for type 5 items, indexed by decoded id minus one; with seven entries, keys 1 to
    // 7 map onto them.
    private final List iconResIds;

    {
        this.iconResIds = Arrays.asList(
                R.drawable.workingcycle_icon,
                R.drawable.notice_icon,
                R.drawable.task_icon,
                R.drawable.ip_phone_icon,
                R.drawable.phone_icon,
                R.drawable.email_icon,
                R.drawable.planningstep_icon
        );
    }

    /**
     * 获取图标
     * @param defaultIcon
     * @param item
     * @return
     */
    private int getIconRes(int defaultIcon, CollectionAppDTO item) {
        // Decodes the item id with IMServiceNoUtil and parses it as an integer: key 1 gives the
        // first icon and key 7 the last. A decode or parse failure, or a key outside 1..7 (e.g. 0,
        // giving index -1), falls back to defaultIcon.
        try {
            int key = Integer.valueOf(IMServiceNoUtil.decode(item.getId()));
            return (Integer) iconResIds.get(key - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultIcon;
        }
    }

    public DragAdapterUn(Context context, List items,
                         OnItemClick itemClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CollectionAppDTO getItem(int position) {
        if (items == null || items.size() == 0) {
            return null;
        } else {
            return (CollectionAppDTO) items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeSelectedItem() {
        // Requires setRemovePosition first; with removePosition still -1, List.remove throws. An
        // int argument selects the remove-by-index overload, not remove-by-object.
        items.remove(removePosition);
        removePosition = -1;
        needsRefresh = true;
        notifyDataSetChanged();
    }

    public void setRemovePosition(int position) {
        // Also refreshes the grid, so selecting a position and then removing it notifies twice.
        this.removePosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewRes = R.layout.channel_item;
        View view = LayoutInflater.from(context).inflate(viewRes, null);
        titleView = view.findViewById(R.id.text_item);
        iconView = view.findViewById(R.id.img_item);
        containerView = view.findViewById(R.id.ll_contaniner);
        warnIcon = view.findViewById(R.id.menu_GridView_warn_icon);
        deleteView = view.findViewById(R.id.tv_delete);
        deleteContainer = view.findViewById(R.id.ll_img_delete);
        try {
            // Any exception while filling the cell, e.g. a null item, is swallowed and the partly
            // built view is still returned.
            CollectionAppDTO item = getItem(position);
            String name = item.getName();
            titleView.setText(name);
            // getImgUrlLocal is parsed as a resource id. If parsing fails, the background is left
            // unset and the rest of the cell setup continues.
            try {
                iconView.setBackgroundResource(Integer.parseInt(String
                        .valueOf(item.getImgUrlLocal())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            deleteView.setVisibility(item.isShowDel() ? View.VISIBLE
                    : View.INVISIBLE);
            int imageRes;
            if (item.getShowType() == 1) {
                view.setBackgroundResource(R.drawable.h_click_home_item);
                // The warn badge starts hidden and only type 5 items can show it, when
                // WorkRemindModel.isRemindRead returns true for their id.
                warnIcon.setVisibility(View.INVISIBLE);
                iconView.setVisibility(View.VISIBLE);
                if (item.getType() == 1) {
                    imageRes = R.drawable.work_default_1;
                } else if (item.getType() == 2) {
                    imageRes = R.drawable.work_default_2;
                } else if (item.getType() == 3) {
                    imageRes = R.drawable.work_default_3;
                } else if (item.getType() == 5) {
                    imageRes = getIconRes(R.drawable.empty_photo, item);
                    // Stores the item's work type on the badge view as its tag.
                    warnIcon.setTag(item.getWorkType());
                    if (WorkRemindModel.isRemindRead(item.getId())) {
                        warnIcon.setVisibility(View.VISIBLE);
                    } else {
                        warnIcon.setVisibility(View.GONE);
                    }
                } else {
                    imageRes = R.drawable.empty_photo;
                }
                // The logo name is appended to the base returned by getWorkNewFileUrl to form the
                // full image URL.
                String appIconUrl = URLConnect.getWorkNewFileUrl(context, item.getLogo())+item.getLogo();
                CommonGlide.getInstance(context)
                        .load(appIconUrl)
                        .placeholder(imageRes)
                        .error(imageRes)
                        .into(iconView);
            } else {
                // Any showType other than 1 is drawn as an empty transparent cell.
                view.setBackgroundResource(R.color.transparent);
                iconView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                deleteContainer.setVisibility(View.GONE);
            }

            // One-time blank render: clearing hideAfterAnim means only the first matching getView
            // is affected.
            if (hideAfterAnim && position == hiddenPosition
                    && !dragging) {
                titleView.setText("");
                titleView.setSelected(true);
                titleView.setEnabled(true);
                hideAfterAnim = false;
                iconView.setBackgroundResource(0);
                deleteView.setVisibility(View.INVISIBLE);
            }
            if (!showLastEmpty && position == (items.size() - 1)) {
                titleView.setText("");
                titleView.setSelected(true);
                titleView.setEnabled(true);
                iconView.setBackgroundResource(0);
                deleteView.setVisibility(View.INVISIBLE);
            }
            deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the clicked container and the tv_delete view found inside it
                    // are both on screen, so a hidden delete icon cannot remove the item.
                    if (v != null && v.isShown()) {
                        View deleteView = v.findViewById(R.id.tv_delete);
                        if (deleteView != null && deleteView.isShown()) {
                            // Removes by this cell's position; both calls notify the adapter.
                            setRemovePosition(position);
                            removeSelectedItem();
                        }
                    }
                }
            });
            // Copied to a local because later getView calls overwrite the warnIcon field, while
            // the click must hide this cell's own badge.
            final CircleImageView itemWarnIcon = warnIcon;
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemWarnIcon.setVisibility(View.GONE);
                    // Looks the item up by position at click time and hands it to onItemClick2.
                    itemClickListener.onItemClick2(getItem(position));
                }
            });

        } catch (Exception ignored) {
        }
        return view;
    }

}
