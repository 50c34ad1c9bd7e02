/*
 * Loads a group's members and turns them into sorted email-picker entries. loadEmailMembers
 * queries the member store for the group and the logged-in member. buildEmailMembers then copies
 * each record into an EmailMemBean with name-derived sort keys, and PinyinComparator orders the
 * result. The last built list is kept in a field.
 */
package com.bramero.vwechat.chatgroup.email.model;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.util.ToPinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class GroupEmailInfoModel implements IGroupEmailInfoModel{

    private final GroupMemberModel memberModel;
    private List emailMembers;
    private List members;

    public GroupEmailInfoModel(){
        this.memberModel = new GroupMemberModel();
        members = new ArrayList<GroupMemberInfoBean>();
        emailMembers =  new ArrayList<EmailMemBean>();
    }

    /**
     * Example: a Chinese name whose pinyin is 'zhangsan' gets index 'Z' and type '1'; a purely
     * English name keeps the '######' placeholder, index '#' and type '0'.
     */
    private List buildEmailMembers(List members) throws BadHanyuPinyinOutputFormatCombination {
        List emailMembers = new ArrayList<EmailMemBean>();
        for (int i = 0; i < members.size(); i++) {
            EmailMemBean emailBean = new EmailMemBean();

            boolean isChinese = containsChinese(((GroupMemberInfoBean) members.get(i)).getMemberName());
            // Placeholder kept for names without Chinese characters or when conversion throws; its
            // first character is '#', so such members fall under the '#' index.
            String pinyin = "######";
            if (isChinese) {
                try {
                    pinyin = ToPinYin.getPinYin(((GroupMemberInfoBean) members.get(i)).getMemberName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first pinyin character becomes the index letter; anything outside A–Z,
                // such as a digit, maps to '#'.
                String temp = pinyin.substring(0, 1).toUpperCase();
                if (temp.matches("[A-Z]")) {
                    emailBean.setShotPinyin(temp.toUpperCase());
                } else {
                    emailBean.setShotPinyin("#");
                }
            } else {
                emailBean.setShotPinyin("#");
            }

            if (isChinese) {
                emailBean.setEngType("1");
            } else {
                emailBean.setEngType("0");
            }

            emailBean.setPinyin(pinyin);
            emailBean.setMemberName(((GroupMemberInfoBean) members.get(i)).getMemberName());
            emailBean.setEmailAddress(((GroupMemberInfoBean) members.get(i)).getEmailAddress());
            emailBean.setAvatar(((GroupMemberInfoBean) members.get(i)).getAvatar());
            emailBean.setMemberId(((GroupMemberInfoBean) members.get(i)).getMemberId());
            emailMembers.add(emailBean);
        }
        Collections.sort(emailMembers, new PinyinComparator());
        return emailMembers;
    }

    /**
     * 使用正则表达式判定是否包含中文
     */
    public static boolean containsChinese(String str) {
        // Matches any character in the CJK Unified Ideographs range U+4E00 to U+9FA5, so one such
        // character anywhere makes the name count as Chinese.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }


    /**
     * 根据群ID查询邮箱通讯录群成员
     * @param groupId  群ID
     */
    public List loadEmailMembers(String groupId) {

        // members is replaced on every call, but emailMembers only when building succeeds, so a
        // failure returns the previous list, which is empty on the first call.
        members = memberModel.queryMembersInGroup(groupId, LoginUtil.getMemberID());
        try {
            emailMembers = buildEmailMembers(members);
        } catch (BadHanyuPinyinOutputFormatCombination b) {
            b.printStackTrace();
        }
        return emailMembers;
    }

    /**
     * Orders lettered entries A–Z by index letter, then by full pinyin within one letter, and puts
     * all '#' entries last, ordered among themselves by pinyin. Entries sharing the placeholder
     * compare equal and keep their query order, since Collections.sort is stable.
     */
    public class PinyinComparator implements Comparator<EmailMemBean> {

        @Override
        public int compare(final EmailMemBean o1, final EmailMemBean o2) {
            if (o1.getShotPinyin().equals("#") && o2.getShotPinyin().equals("#")) {
                return o1.getPinyin().compareTo(o2.getPinyin());
            } else if (o2.getShotPinyin().equals("#")) {
                return -1;
            } else if (o1.getShotPinyin().equals("#")) {
                return 1;
            } else if (o1.getShotPinyin().equals(o2.getShotPinyin())) {
                return o1.getPinyin().compareTo(o2.getPinyin());
            } else if (o1.getPinyin().equals(o2.getPinyin())) {
                return o1.getEngType().compareTo(o2.getEngType());
            } else {
                return o1.getShotPinyin().compareTo(o2.getShotPinyin());
            }
        }
    }
}
