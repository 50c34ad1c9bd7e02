/*
 * Backs a drag-and-drop grid of collected apps: getView builds each cell from a CollectionAppDTO
 * whose showType selects an app tile, an "all" tile or an empty cell. During a drag, moveItem
 * takes source and target indices. If a SortSharedPre has been set, it first saves a new sort
 * value from the target's neighbours, then reorders the list in place and marks the target cell
 * for a one-time blank render. A cell's delete button drops the app from the attend list, through
 * WorkApputils for type 1 or through GetAppAttendTask on a background thread. On success
 * removeItem takes the item out and appends a new CollectionAppDTO(3), so the grid keeps its size.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.task.AppManageService;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;
import com.bramero.vwechat.work.until.AppAttendListener;
import com.bramero.vwechat.work.until.WorkApputils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/*************************************************************************************
 * 简介：拖拽GRID增加和删除行为响应adapter
 *
 **************************************************************************************/
@SuppressWarnings({"rawtypes", "unchecked"})
public class DragAdapter extends BaseAdapter {
    private static final String TAG = "DragAdapter";
    boolean showLastEmpty = true;
    // Raw list of CollectionAppDTO entries, also read by GetAppAttendTask from a worker thread.
    public List items;
    // Target index of the last moveItem call; with isChanage it tells getView which cell to draw
    // blank once.
    private int endPosition;
    private boolean isChanage = false;
    private boolean dataChanged = false;
    private final LayoutInflater inflater;
    // Views of the cell built most recently; each getView call overwrites them, so they only ever
    // refer to the last cell returned.
    private TextView titleView;
    private ImageView iconView;
    private ImageView deleteView;
    private FrameLayout deleteContainer;
    private final DeleteItemListener deleteListener;
    final Context context;
    // When true, getView skips the one-time blank render after a move.
    private boolean isEditable = false;
    // Optional; while null, moveItem only reorders the list in memory and saves no sort value.
    private SortSharedPre sortPre;
    DragGrid dragGrid;
    private final ACache cache;

    public DragAdapter(Context context, DragGrid dragGrid, List items, DeleteItemListener deleteListener) {
        this.context = context;
        this.items = items;
        this.deleteListener = deleteListener;
        this.inflater = LayoutInflater.from(context);
        this.dragGrid = dragGrid;
        cache = ACache.get();
    }

    // Works only when context is a WorkBeachActivity; any other context throws a
    // ClassCastException, which is ignored.
    public void refreshWorkBeach() {
        try {
            ((WorkBeachActivity) context).enterEditMode();
        } catch (Exception ignored) {
        }
    }

    public void moveItem(int startPostion, int endPosition) {
        // The neighbours' sort values are read before the list changes, so every index here refers
        // to the old order; an IndexOutOfBoundsException anywhere ends the move with no refresh.
        try {
            this.endPosition = endPosition;
            CollectionAppDTO item = getItem(startPostion);
            Log.d(TAG, "startPostion=" + startPostion + ";" + "endPosition=" + endPosition);
            // 存放更新排序
            if (sortPre != null) {
                // Moving to the front: the item is placed between 0 and the sort value of the
                // current first item.
                if (endPosition == 0) {
                    float afterNo = sortPre.getSort(getItem(endPosition).getId());
                    sortPre.saveSortSelf(getItem(startPostion), 0, afterNo);
                } else {
                    if (startPostion > endPosition) {// 前移动
                        // Moving forward, e.g. 3 to 1: the item will sit between old items 0 and
                        // 1, so their sort values bound the new one.
                        float beforeNo = sortPre.getSort(getItem(endPosition - 1).getId());
                        float afterNo = sortPre.getSort(getItem(endPosition).getId());
                        sortPre.saveSortSelf(getItem(startPostion), beforeNo, afterNo);
                    } else if (startPostion < endPosition) {// 后移动
                        // Moving backward, e.g. 0 to 2 in [A,B,C,D]: once A leaves, its neighbours
                        // are C and D, the old items at endPosition and endPosition + 1.
                        float beforeNo = sortPre.getSort(getItem(endPosition).getId());
                        float afterNo = sortPre.getSort(getItem(endPosition + 1).getId());
                        sortPre.saveSortSelf(getItem(startPostion), beforeNo, afterNo);
                    }
                }
            }
            // Inserting before removing keeps the indices valid: 0 to 2 adds A at 3, giving
            // [A,B,C,A,D], then removing index 0 gives [B,C,A,D]. For 3 to 1, D is added at 1,
            // giving [A,D,B,C,D], and the old D, now at index 4, is removed.
            if (startPostion < endPosition) {
                this.items.add(endPosition + 1, item);
                this.items.remove(startPostion);
            } else {
                this.items.add(endPosition, item);
                this.items.remove(startPostion + 1);
            }

            // After a move every item, the target included, has its delete flag set.
            for (int i = 0; i < items.size(); i++) {
                if (i == endPosition) {
                    ((CollectionAppDTO) items.get(endPosition)).setIsShowDel(true);
                } else {
                    ((CollectionAppDTO) items.get(i)).setIsShowDel(true);
                }
            }

            // Makes the next getView call for endPosition draw that cell blank once.
            isChanage = true;
            dataChanged = true;
            notifyDataSetChanged();
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    // Returns the index of the first showType 2 item (the "all" tile), or 0 when there is none,
    // which looks the same as a match at index 0.
    public int indexOfAllItem() {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (((CollectionAppDTO) items.get(i)).getShowType() == 2) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CollectionAppDTO getItem(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // List.get.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not reused, so a cell carries
        // no state from another position.
        int viewRes = R.layout.channel_item;
        View view = LayoutInflater.from(context).inflate(viewRes, null);
        titleView = (TextView) view.findViewById(R.id.text_item);
        iconView = (ImageView) view.findViewById(R.id.img_item);
        deleteView = (ImageView) view.findViewById(R.id.tv_delete);
        deleteContainer = (FrameLayout) view.findViewById(R.id.ll_img_delete);
        // Any exception while filling the cell, e.g. a null item, is swallowed and the partly
        // set-up view is still returned.
        try {
            final CollectionAppDTO item = getItem(position);
            String name = item.getName();
            titleView.setText(name);
            int imageRes;
            // showType 1 is an app tile: the placeholder and error image depend on type 1, 2, 3 or
            // other, and Glide loads the logo URL over them.
            if (item.getShowType() == 1) {
                view.setBackgroundResource(R.drawable.h_click_home_item);
                titleView.setVisibility(View.VISIBLE);
                if (item.getType() == 1) {
                    imageRes = R.drawable.work_default_1;
                } else if (item.getType() == 2) {
                    imageRes = R.drawable.work_default_2;
                } else if (item.getType() == 3) {
                    imageRes = R.drawable.work_default_3;
                } else {
                    imageRes = R.drawable.empty_photo;
                }
                String appIconUrl = URLConnect.createNewFileUrl(item.getLogo());
                CommonGlide.getInstance(context)
                        .load(appIconUrl)
                        .placeholder(imageRes)
                        .error(imageRes)
                        .into(iconView);
            } else if (item.getShowType() == 2) {
                // showType 2 is the fixed "all" tile with a local icon, a string title and no
                // delete button.
                view.setBackgroundResource(R.drawable.h_click_home_item);
                iconView.setImageResource(R.drawable.all_icon);
                titleView.setText(context.getString(R.string.all));
                deleteContainer.setVisibility(View.GONE);
            } else {
                // Any other showType is drawn as an empty transparent cell.
                view.setBackgroundResource(R.color.transparent);
                iconView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                deleteContainer.setVisibility(View.GONE);
            }
            deleteView.setVisibility(item.isShowDel() ? View.VISIBLE : View.INVISIBLE);
            // One-time blank render of the cell that moveItem just dropped into, only when not
            // editable; clearing isChanage means the next layout pass draws it normally.
            if (isChanage && (position == endPosition) && !isEditable) {
                titleView.setText("");
                titleView.setSelected(true);
                titleView.setEnabled(true);
                isChanage = false;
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
            // The listener captures this cell's item object, so it acts on that item even if the
            // list is reordered later.
            deleteContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type 1 apps are uninstalled and removed from the attend list through
                    // WorkApputils; the adapter drops the item only in the success callback.
                    if (item.getType() == 1) {
                        AppManageService.getInstance().uninstallApp(item);
                        WorkApputils.getInstance().removeAttend(item, new AppAttendListener() {
                            @Override
                            public void onAttendSuccess(CollectionAppDTO appDTO) {
                                Toast.makeText(context, context.getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                                item.setIsAttend(0);
                                SNManage.getInstance().removeSNObject(item);
                                removeItem(item);
                            }

                            @Override
                            public void onAttendFailed() {
                                Toast.makeText(context, context.getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        GetAppAttendTask task;
                        // optType flips the current attend state: "0" when isAttend is 1,
                        // otherwise "1". The position is passed as a string and parsed back inside
                        // the task.
                        task = new GetAppAttendTask(item.getIsAttend() == 1 ? "0" : "1", item.getId(), item.getPreset() + "", position + "");
                        // Each click creates its own single-thread executor, so the network
                        // request runs off the UI thread.
                        Executors.newSingleThreadExecutor().execute(task);
                    }
                }
            });
        } catch (Exception ignored) {
        }
        return view;
    }

    /**
     * 去掉删除模式
     */
    public void clearDeleteMode() {
        // Clears the delete flag on each item without notifying; the caller must refresh the grid
        // to see the change.
        for (int i = 0; i < items.size(); i++) {
            ((CollectionAppDTO) items.get(i)).setIsShowDel(false);
        }
    }

    /**
     * 移除一个item
     *
     * @param item
     */
    public void removeItem(CollectionAppDTO item) {
        // Null items and items not in the list are ignored. Otherwise the item is removed and a
        // new CollectionAppDTO(3) appended, so getCount is unchanged, e.g. 8 before and 8 after.
        if (item != null) {
            if (items.contains(item)) {
                items.remove(item);
                items.add(new CollectionAppDTO(3));
                dataChanged = true;
                showDeleteIcons();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新数据
     *
     * @param items
     */
    public void setItems(List items) {
        // Replaces the list reference without notifyDataSetChanged; the caller must trigger the
        // refresh.
        this.items = items;
    }

    /**
     * 设置可编辑模式
     *
     * @param isEditable
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * 设置排序本地文件类
     *
     * @param sortPre
     */
    public void setSortPre(SortSharedPre sortPre) {
        this.sortPre = sortPre;
    }

    /***************************************************************************
     * 设置所有的item都显示删除图标
     */
    public void showDeleteIcons() {
        // Sets flags only; removeItem calls notifyDataSetChanged right after this.
        for (int i = 0; i < items.size(); i++) {
            ((CollectionAppDTO) items.get(i)).setIsShowDel(true);
        }
    }

    public interface DeleteItemListener {
    }

    // Sends an attend or unattend request for one app on a background thread and applies the
    // result on the UI thread.
    class GetAppAttendTask implements Runnable {
        private final String optType;
        private final String appId;
        private final String preset;
        private final String position;
        private CollectionAppDTO item;

        public GetAppAttendTask(String optType, String appId, String preset, String position) {
            this.optType = optType;
            this.appId = appId;
            this.preset = preset;
            this.position = position;
        }

        @Override
        public void run() {
            final HashMap params = new HashMap();
            params.put("userId", LoginUtil.getMemberID());
            params.put("optType", optType);
            params.put("appId", appId);
            try {
                // The item is read from the list when the task runs, using the cell position; a
                // non-numeric position leaves item null.
                item = (CollectionAppDTO) items.get(Integer.parseInt(position));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String result;
            if (TextUtils.equals(preset, "1")) {
                result = HttpUtil.getInstance().requestAES(params, "1902");
            } else {
                result = HttpUtil.getInstance().requestAES(params, "1902");
            }

            // The result is handled only when context is an Activity, because runOnUiThread is
            // needed before showing toasts or changing the adapter.
            if (context instanceof Activity) {
                final String resultCopy = result;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject reObj = new JSONObject(resultCopy);
                            // Success means the response JSON's response_code equals "0000";
                            // unparsable JSON or a missing field ends in the catch and only prints
                            // a stack trace.
                            boolean isSuccess = TextUtils.equals("0000", reObj.getString("response_code"));
                            if (isSuccess) {
                                Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                                item.setIsAttend(0);
                                // Type 3 items also have their ACache entry, keyed by app id,
                                // removed.
                                if (item.getType() == 3) {
                                    cache.remove(item.getId());
                                }
                                SNManage.getInstance().removeSNObject(item);
                                removeItem(item);
                            } else {
                                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
