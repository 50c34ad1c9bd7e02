/*
 * Renders a contact list in which each WeixinInfo item is either a group row (type 0) or a person
 * row, inflating one layout that holds both and switching visibility per item. Group rows show a
 * member count read from AddressSharedPre. The last item, when it is a group row without a usable
 * count, also embeds a nested list of frequent contacts loaded through WeixinService from a
 * comma-separated id string. Person rows show name, department, avatar, and a phone number that
 * LoginUtil's rule check may hide. The management entry depends on enterpriseInfo, which is
 * package-visible and only read here, so it stays hidden until something assigns that field.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.ScrollListviewDelete;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinAdpter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Replaced every time the last group row is bound; the nested list's click listener reads this
     * field, so clicks resolve against the most recent load.
     */
    private List generalContacts = new ArrayList();
    private GeneralContactAdapter generalContactAdapter;

    private List items = new ArrayList();

    /**
     * Keyed by phone number concatenated with the avatar URL, with the URL as the value. It is
     * written only in getView and wiped completely once it grows past 80 entries.
     */
    public  Map avatarCache = new HashMap();

    WeixinService weixinService = new WeixinService();

    private final Context context;
    String pendingText = "";
    AddressSharedPre sharedPre;

    /**
     * The items list is stored as given, so later changes the caller makes to that list show up on
     * the next getCount/getView.
     */
    public WeixinAdpter(List items, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        sharedPre = new AddressSharedPre(context);
    }

    EnterpriseInfo enterpriseInfo;

    /**
     * Returns false when either argument is null. Otherwise it needs all three to hold: the item's
     * parent id is "1", the enterprise is flagged as internet manager, and the enterprise's corp
     * id equals the item's corp id.
     */
    private boolean isInternetManagerOfCorp(WeixinInfo info) {
        return enterpriseInfo != null && info != null
                && "1".equals(info.getParentId())
                && enterpriseInfo.getInternetManager()
                && enterpriseInfo.getCorpId().equals(info.getCorpId());
    }

    /**
     * Sets the list's height to the sum of every row's natural height plus the dividers between
     * rows. For example, three rows of 60px with a 1px divider give 180 + 2 = 182px.
     */
    public void fitListViewHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Passing null as convertView makes the adapter inflate a fresh row each time, so no
            // recycled view with stale content is measured.
            View listItem = adapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its own wrap
            // height without a parent constraint.
            listItem.measure(0,0);
            height += listItem.getMeasuredHeight();
        }

        int dividerHeight = (count-1) * listView.getDividerHeight();

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = height + dividerHeight;
        listView.setLayoutParams(layoutParams);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up once per inflated row and kept in the tag; recycled rows skip
        // findViewById entirely.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weixin_address_list_item_all, null);
            holder = new ViewHolder();
            holder.groupLayout = (LinearLayout) convertView
                    .findViewById(R.id.linear_group);
            holder.personLayout = (LinearLayout) convertView
                    .findViewById(R.id.linear_person);
            holder.generalContactLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_general_contact);
            holder.generalContactList = (ScrollListviewDelete) convertView
                    .findViewById(R.id.general_contact_list);
            holder.groupNameView = (TextView) convertView
                    .findViewById(R.id.group_name);
            holder.groupImageView = (ImageView) convertView
                    .findViewById(R.id.group_image);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.img_icon);
            holder.personalImageView = (ImageView) convertView
                    .findViewById(R.id.personal_image);
            holder.personalNameView = (TextView) convertView
                    .findViewById(R.id.personal_name);
            holder.personalNumberView = (TextView) convertView
                    .findViewById(R.id.personal_number);
            holder.partNameView = (TextView) convertView
                    .findViewById(R.id.part_name);

            // Refers to the same view as groupImageView; it is kept as a plain View so it can be
            // toggled against the management button.
            holder.groupImageRoot = convertView.findViewById(R.id.group_image);
            holder.managementButton = convertView.findViewById(R.id.btn_management);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WeixinInfo info = (WeixinInfo) this.items.get(position);
        // Type 0 marks a group row; every other type is rendered as a person.
        if (info.getType()==0){
            convertView.setBackgroundResource(R.drawable.group_item_click_color);
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.personLayout.setVisibility(View.GONE);
            String groupName;
            String corpId = info.getId();
            // A stored value of -1 is treated as "no count", which sends the row to the branch
            // without a count suffix.
            final int personCount = sharedPre.getCount(corpId);
            // 如果有组织的人数,而且parentId不为1的时候才能显示这个文案
            if (personCount != -1 && !info.getParentId().equals("1")) {

                holder.generalContactLayout.setVisibility(View.GONE);
                holder.iconView.setBackgroundResource(R.drawable.per_group_address);

                String deptUrl = CorpCustomModel.getInstance()
                        .getDeptUrl(info.getCorpId());
                if(StringUtils.isNotEmpty(deptUrl)) {
                    HeadIconLoader.getInstance().displayImage(deptUrl, holder.iconView);
                }
                // For a group named "Sales" with 12 stored members, this produces "Sales(12人)".
                groupName = info.getMemberName() + "(" + personCount + "人)";
            } else {
                groupName = info.getMemberName();
                String corpUrl = CorpCustomModel.getInstance()
                        .getCorpUrl(info.getCorpId());
                if(StringUtils.isNotEmpty(corpUrl)) {
                    HeadIconLoader.getInstance().displayImage(corpUrl, holder.iconView);
                }
                holder.generalContactLayout.setVisibility(View.GONE);
                // Only the final list position hosts the frequent-contacts block, and it is
                // rebuilt with a new adapter each time this row binds.
                if(position == this.items.size() - 1) {
                    holder.generalContactLayout.setVisibility(View.VISIBLE);
                    // Splitting an empty id string yields a single empty id, so the service is
                    // always queried with at least one entry.
                    generalContacts = weixinService.getGroupMemberByIds(Arrays.asList(VWeChatApplication.getInstance().getSpUtil().getGeneralContacts().split(",")));
                    generalContactAdapter = new GeneralContactAdapter(generalContacts, context);
                    holder.generalContactList.setAdapter(generalContactAdapter);
                    // Without this call the nested list would not be sized to all its rows, and
                    // contacts inside this row could be cut off.
                    fitListViewHeight(holder.generalContactList);
                    holder.generalContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            WeixinInfo info = (WeixinInfo) generalContacts.get(position);
                            PersonalDetailActivity.launchFromContext(context, info.getId());
                        }
                    });
                }
            }
            holder.groupNameView.setText(groupName);

            // The management button and the group image are shown one at a time.
            if (isInternetManagerOfCorp(info)) {
                holder.managementButton.setVisibility(View.VISIBLE);
                holder.groupImageRoot.setVisibility(View.GONE);
                holder.managementButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ManageEntranceActivity.start(context);
                            }
                        });
            } else {
                holder.managementButton.setVisibility(View.GONE);
                holder.groupImageRoot.setVisibility(View.VISIBLE);
                // Clearing the listener stops a recycled row from keeping the previous item's
                // management handler.
                holder.managementButton.setOnClickListener(null);
            }

        } else {
            // A recycled view may come from the last group row, so the frequent-contacts block has
            // to be hidden again here.
            holder.generalContactLayout.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.personal_item_click_color);
            holder.groupLayout.setVisibility(View.GONE);
            holder.personLayout.setVisibility(View.VISIBLE);
            // A null login id becomes an empty string, so the comparison below cannot throw and
            // matches no real id.
            String myId = LoginUtil.getMemberID(context);
            if(null == myId) {
                myId = "";
            }
            // The user's own number is always shown. Other members' numbers appear only when the
            // rule check returns 0 and are blanked otherwise.
            if (myId.equals(info.getId())) {
                holder.personalNumberView.setText(info.getTelNum());
            } else {
                int value = LoginUtil.getRuleInfo(info.getCorpId(), info.getRoleAuth(), info
                        .getVisitAuth(), info);
                if (value == 0) {
                    holder.personalNumberView.setText(info.getTelNum());
                } else {
                    holder.personalNumberView.setText("");
                }
            }
            holder.personalNameView.setText(info.getMemberName());

            // Clearing before the put means the cache holds at most 81 entries at any time.
            if (avatarCache.size() > 80) {
                avatarCache.clear();
            }
            avatarCache.put(info.getTelNum() + info.getAvatar(), info.getAvatar());
            holder.partNameView.setText(info.getPartName());

            // A name-based default head is drawn first and stays when the avatar URL is empty;
            // otherwise the loader replaces it with the remote image.
            DefaultHeadUtil.getInstance().showHeadWithName(info.getTelNum(), info.getMemberName(), holder.personalImageView);
            if (StringUtils.isNotEmpty(info.getAvatar())) {
                HeadIconLoader.getInstance().displayImage(info.getAvatar(), holder.personalImageView);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 替换列表数据
     */
    public void setItems(List items) {
        this.items = items;
    }
    /**
     * One layout serves both row kinds, so it holds the views of both; getView toggles them by
     * item type.
     */
    private static class ViewHolder {
        LinearLayout groupLayout;
        LinearLayout personLayout;
        LinearLayout generalContactLayout;
        ScrollListviewDelete generalContactList;
        TextView groupNameView;
        ImageView groupImageView;
        //与管理员按钮互斥显示
        View groupImageRoot;
        //组织图标
        ImageView iconView;
        ImageView personalImageView;
        TextView personalNameView;
        TextView personalNumberView;
        TextView partNameView;
        //管理员入口
        View managementButton;
    }
}
