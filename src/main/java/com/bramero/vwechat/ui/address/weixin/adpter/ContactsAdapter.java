/*
 * Backs the address list. Each row is a WeixinInfo whose type picks one of four layouts: a company
 * or department row, a person, a block of frequently used contacts holding a nested list, or a
 * yellow-page entry. getView inflates a layout and its matching holder only for a fresh row and
 * stores the holder as the row's tag; every call then ends in bindData. The holders read shared
 * adapter state: topContacts for the nested list, enterpriseInfo (filled by loadEnterpriseInfo)
 * for the manage button, and addressSharedPre for department counts. setItems and setTopContacts
 * only swap references and do not call notifyDataSetChanged.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.model.CorpCustomModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.ScrollListviewDelete;
import com.rennodor.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    /**
     * The nested list in the top-contacts row is built from this list, and its click handler
     * indexes into it.
     */
    private List topContacts = new ArrayList();
    /**
     * Row data. Every element must be a WeixinInfo, because getItemViewType and getView cast to
     * it.
     */
    private List items = new ArrayList();
    private final LayoutInflater inflater;
    private final Context context;
    private GeneralContactAdapter topContactAdapter;
    private final AddressSharedPre addressSharedPre;
    private EnterpriseInfo enterpriseInfo;

    public ContactsAdapter(List items, List topContacts, Context context) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.topContacts = topContacts;
        this.context = context;
        addressSharedPre = new AddressSharedPre(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView needs each view type to be in the range 0 to getViewTypeCount() - 1. With a
        // count of 4, every item's type must be 0, 1, 2 or 3.
        return ((WeixinInfo) items.get(position)).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        BaseViewHolder holder = null;
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 3:
                    convertView = inflater.inflate(R.layout.weixin_address_yellow_page_item, null);
                    holder = new YellowPageViewHolder(convertView);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.weixin_address_top_contacts_item, null);
                    holder = new TopContactaViewHolder(convertView);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.weixin_address_person_item, null);
                    holder = new PersonViewHolder(convertView);
                    break;
                case 0:
                    convertView = inflater.inflate(R.layout.weixin_address_dept_item, null);
                    holder = new DeptViewHolder(convertView);
                    break;
            }
            if (null != convertView)
                convertView.setTag(holder);
        } else {
            // ListView recycles views by view type, so the holder stored in the tag matches this
            // position's layout.
            holder = (BaseViewHolder) convertView.getTag();
        }
        if (holder != null) {
            holder.bindData((WeixinInfo) items.get(position));
        }
        return convertView;
    }

    public void loadEnterpriseInfo() {
        enterpriseInfo = LoginUtil.getEnterpriseInfo();
    }

    public void setTopContacts(List topContacts) {
        this.topContacts = topContacts;
    }

    public void setItems(List items) {
        this.items = items;
    }

    private class PersonViewHolder extends BaseViewHolder {
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView numberView;
        private final TextView partNameView;


        PersonViewHolder(View convertView) {
            super(convertView);
            avatarView = (ImageView) convertView.findViewById(R.id.personal_image);
            nameView = (TextView) convertView.findViewById(R.id.personal_name);
            numberView = (TextView) convertView.findViewById(R.id.personal_number);
            partNameView = (TextView) convertView.findViewById(R.id.part_name);
        }

        @Override
        void bindData(WeixinInfo weixinInfo) {

            // A person's own entry always shows its phone number. For anyone else, the number is
            // shown only when getRuleInfo returns 0. A null member id becomes "" so that equals
            // can be called on it.
            String memberID = LoginUtil.getMemberID(context);
            if (memberID == null) {
                memberID = "";
            }
            if (memberID.equals(weixinInfo.getId())) {
                numberView.setText(weixinInfo.getTelNum());
            } else {
                int ruleInfo = LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);
                if (ruleInfo == 0) {
                    numberView.setText(weixinInfo.getTelNum());
                } else {
                    numberView.setText("");
                }

            }
            nameView.setText(weixinInfo.getMemberName());
            partNameView.setText(weixinInfo.getPartName());
            // A default head built from the phone number and name is drawn first. It also clears
            // any image left on a recycled view. A loaded avatar replaces it only when the avatar
            // URL is non-empty.
            DefaultHeadUtil.getInstance().showHeadWithName(weixinInfo.getTelNum(), weixinInfo.getMemberName(), avatarView);
            if (StringUtils.isNotEmpty(weixinInfo.getAvatar())) {
                HeadIconLoader.getInstance().loadHeadIcon(weixinInfo.getAvatar(), avatarView);
            }
        }

    }


    private class DeptViewHolder extends BaseViewHolder {

        private final ImageView iconView;
        private final TextView groupNameView;
        private final View manageButton;
        private final View groupImage;

        DeptViewHolder(View convertView) {
            super(convertView);
            iconView = (ImageView) convertView.findViewById(R.id.img_icon);
            groupNameView = (TextView) convertView.findViewById(R.id.group_name);
            manageButton = convertView.findViewById(R.id.btn_management);
            groupImage = convertView.findViewById(R.id.group_image);
        }

        /**
         * The manage button needs all of the following: enterprise info already loaded, a
         * company-level row (parent id "1"), the internet-manager flag set, and a matching corp
         * id.
         */
        private boolean canManage(WeixinInfo weixinInfo) {
            if(enterpriseInfo == null){
                return false;
            }
            if (weixinInfo == null) {
                return false;
            }
            if (!"1".equals(weixinInfo.getParentId())) {
                return false;
            }
            if (!enterpriseInfo.getInternetManager()) {
                return false;
            }
            if (!enterpriseInfo.getCorpId().equals(weixinInfo.getCorpId())) {
                return false;
            }
            return true;
        }

        @Override
        void bindData(WeixinInfo weixinInfo) {
            final String id = weixinInfo.getId();
            // The count is used only in the department label below.
            int count = addressSharedPre.getCount(id);
            String groupName;
            // A parent id of "1" marks a company row, which gets the company icon and its plain
            // name. Any other row is a department, labelled with its count, for example "Sales"
            // with a count of 12 becomes "Sales(12人)".
            if (weixinInfo.getParentId().equals("1")) {
                iconView.setImageResource(R.drawable.icon_td);
                // 公司
                String url = CorpCustomModel.getInstance().getCorpUrl(weixinInfo.getCorpId());
                if (StringUtils.isNotEmpty(url)) {
                    HeadIconLoader.getInstance().loadHeadIcon(url, iconView);
                }
                groupName = weixinInfo.getMemberName();
            } else {
                // 部门
                iconView.setImageResource(R.drawable.per_group_address);
                String url = CorpCustomModel.getInstance().getDeptUrl(weixinInfo.getCorpId());
                if (StringUtils.isNotEmpty(url)) {
                    HeadIconLoader.getInstance().loadHeadIcon(url, iconView);
                }
                groupName = weixinInfo.getMemberName() + "(" + count + "人)";
            }
            groupNameView.setText(groupName);

            // Both branches set the visibility and the listener, so a recycled row never keeps the
            // manage button of the row it showed before.
            if (canManage(weixinInfo)) {
                manageButton.setVisibility(View.VISIBLE);
                groupImage.setVisibility(View.GONE);
                manageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ManageEntranceActivity.start(context);
                    }
                });
            } else {
                manageButton.setVisibility(View.GONE);
                manageButton.setOnClickListener(null);
                groupImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private class TopContactaViewHolder extends BaseViewHolder {

        private final ScrollListviewDelete contactList;
        private final LinearLayout contactsLayout;
        private final LinearLayout titleLayout;
        private final ImageView arrowIcon;

        TopContactaViewHolder(View convertView) {
            super(convertView);
            contactList = (ScrollListviewDelete) convertView.findViewById(R.id.general_contact_list);
            contactsLayout = (LinearLayout) convertView.findViewById(R.id.contacts_layout);
            titleLayout = (LinearLayout) convertView.findViewById(R.id.contacts_title);
            arrowIcon = (ImageView) convertView.findViewById(R.id.icon_arrow);
        }

        @Override
        void bindData(WeixinInfo weixinInfo) {
            // A new nested adapter is created on every bind, so the inner list reflects the
            // current topContacts whenever the row is drawn.
            topContactAdapter = new GeneralContactAdapter(topContacts, context);
            contactList.setAdapter(topContactAdapter);
            contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position indexes topContacts directly, which matches the nested adapter
                    // because that adapter was built from the same list.
                    String id1 = ((WeixinInfo) topContacts.get(position)).getId();
                    PersonalDetailActivity.launchFromContext(context, id1);
                }
            });
        }
    }

    private class YellowPageViewHolder extends BaseViewHolder implements View.OnClickListener {
        private final ImageView logoView;
        private final TextView nameView;
        private final View newIcon;


        YellowPageViewHolder(View convertView) {
            super(convertView);
            logoView = (ImageView) convertView.findViewById(R.id.logo);
            nameView = (TextView) convertView.findViewById(R.id.name);
            newIcon = convertView.findViewById(R.id.icon_new);
        }

        @Override
        void bindData(WeixinInfo weixinInfo) {
            // The whole row is clickable, and taps are handled by onClick below.
            itemView.setOnClickListener(this);
            try {
                String newTime = "20161001";
                // The new badge is hidden once the current time is past the fixed day parsed here,
                // using the default time zone. If parsing fails, the badge stays as the layout
                // defines it.
                if (System.currentTimeMillis() > new SimpleDateFormat("yyyyMMdd").parse(newTime).getTime()) {
                    newIcon.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {
            // A tap only sends a log request through CommonReq.
            CommonReq.getInstance(context).reqLogIntf("8");
        }
    }

    /**
     * Keeps the row view so that subclasses can attach listeners to the whole row.
     */
    private abstract class BaseViewHolder {
        View itemView;

        BaseViewHolder(View convertView) {
            itemView = convertView;
        }

        abstract void bindData(WeixinInfo weixinInfo);

    }
}
