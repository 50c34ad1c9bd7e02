package com.bramero.vwechat.ui.address.weixin.service;

import android.database.Cursor;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.bean.PersonalOrgbean;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.HeadNameInfo;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.CommonContactItem;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Read-only lookups against the app's shared member_info and enterprise_info tables. Most methods
 * catch and print errors and return their default, but getRoles and getSuperDept let exceptions
 * propagate.
 */
@NotProguard
public class WeixinService {



	/**
	 * 根据会员ID获取所有沟通录 人员信息
	 * @param list
	 * @return
	 */
	public List<CommonContactItem> getMemberItemByIds(List<String> list){
		// A null or empty list gives null, not an empty list. A list holding only empty strings
		// still runs the query, with an empty IN list.
		if(Nulls.isEmptyCollection(list)) return null;
		List<CommonContactItem> items = new ArrayList<CommonContactItem>();
		
		StringBuilder builder = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (String string : list) {
			if(!StringUtils.isEmpty(string)) {
				// Each placeholder is added together with its argument, so the count of "?" always
				// equals args.size(), in the same order.
				if(builder.length()>0) {
					builder.append(",");
				}
				builder.append("?");
				args.add(string);
			}
		}
		
		// These ten columns land at cursor indexes 11 to 20. That puts corpId at 21, activation at
		// 22 and sex at 23, so adding or removing a field here shifts every later getString index.
		String fieldStr = "reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10";

		String sql = "SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,m.partName,m.avatar,m.orgNum,m.clique,"+fieldStr
				+ ",m.corpId,m.activation,m.sex from member_info m where m.id in(" + builder
				+ ") order by sort";
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				WeixinInfo weixinInfo = new WeixinInfo();
				weixinInfo.setId(cursor.getString(0));
				weixinInfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(3)));
				weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(5)));
				weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
				weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(7)));
				weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(8)));
				weixinInfo.setType(1);
				weixinInfo.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
				weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(10)));

				weixinInfo.setReserveField1(StringUtils.defaultIfEmpty(cursor.getString(11)));
				weixinInfo.setReserveField2(StringUtils.defaultIfEmpty(cursor.getString(12)));
				weixinInfo.setReserveField3(StringUtils.defaultIfEmpty(cursor.getString(13)));
				weixinInfo.setReserveField4(StringUtils.defaultIfEmpty(cursor.getString(14)));
				weixinInfo.setReserveField5(StringUtils.defaultIfEmpty(cursor.getString(15)));
				weixinInfo.setReserveField6(StringUtils.defaultIfEmpty(cursor.getString(16)));
				weixinInfo.setReserveField7(StringUtils.defaultIfEmpty(cursor.getString(17)));
				weixinInfo.setReserveField8(StringUtils.defaultIfEmpty(cursor.getString(18)));
				weixinInfo.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(19)));
				weixinInfo.setReserveField10(StringUtils.defaultIfEmpty(cursor.getString(20)));
				weixinInfo.setCorpId(cursor.getString(21));
				weixinInfo.setActivation(cursor.getString(22));
				weixinInfo.setSex(cursor.getString(23));
				
				CommonContactItem item = new CommonContactItem(weixinInfo);
				items.add(item);
				// 更新存储在本地
				LoginUtil.putUserAvatar(weixinInfo.getId(), weixinInfo.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return items;
	}
	
	/**
	 * 根据成员ID查询联系人名字列表（name1,name2,name3）
	 * @param list
	 * @return
	 */
	public String getMemberNameStr2(List<String> list) {
		// A null list throws here, outside the try.
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (int i=0;i<list.size(); i++) {
			if(!StringUtils.isEmpty(list.get(i))) {
					sb.append("?,");
					args.add(list.get(i));
			}
		}
		// Drops the trailing comma, e.g. "?,?," becomes "?,?".
		if (sb.toString().endsWith(",")) {
			sb.replace(sb.length() - 1, sb.length(), "");
		}
		// An aggregate without GROUP BY always yields one row. With no matching ids, group_concat
		// is NULL, so this returns null rather than "". The order of the names is not tied to the
		// order of the ids.
		String sql = "SELECT group_concat(memberName)"
				+" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + sb + ")";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String temp = "";
		try {
			db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sql, args.toArray(new String[0]));
			if (cursor.moveToFirst()) {
				temp = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,db);
		}
		return temp;
	}
	/**
	 * 根据成员ID查询联系人名字列表（name1,name2,name3）
	 * @param ids
	 * @return
	 */
	public String getMemberNameStrs(String[] ids) {
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		int size = ids.length;
		// Only the first six entries are used. Empty ids among them are skipped, not replaced, so
		// eight ids with ids[2] empty give at most five names.
		if(ids.length>6){
			size = 6;
		}
			for (int i=0;i<size; i++) {
				if(!StringUtils.isEmpty(ids[i])) {
						sb.append("?,");
						args.add(ids[i]);
				}
			}
		if (sb.toString().endsWith(",")) {
			sb.replace(sb.length() - 1, sb.length(), "");
		}
		String sql = "SELECT group_concat(memberName)"
				+" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + sb + ")";
		Cursor cursor = null;
		String temp = "";
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, args.toArray(new String[0]));
			if (cursor.moveToFirst()) {
				temp = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return temp;
	}
	
	/**
	 * 根据成员ID查询联系人名字列表（name1,name2,name3）
	 * @param ids
	 * @return
	 */
	public String getMemberNameStrsAll(String[] ids) {
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (int i=0;i<ids.length; i++) {
			if(!StringUtils.isEmpty(ids[i])) {
				sb.append("?,");
				args.add(ids[i]);
			}
		}
		if (sb.toString().endsWith(",")) {
			sb.replace(sb.length() - 1, sb.length(), "");
		}
		// Same as getMemberNameStrs without the cap of six. It returns null when no id matches.
		String sql = "SELECT group_concat(memberName)"
				+" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + sb + ")";
		Cursor cursor = null;
		String temp = "";
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, args.toArray(new String[0]));
			if (cursor.moveToFirst()) {
				temp = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return temp;
	}
	
	/**
	 * 根据号码获取该号码所在企业下的联系人姓名
	 * @param phoneNum
	 * @return
	 */
	public String getNameByCorpPhoneNum(String phoneNum) {
		Cursor cursor = null;
		String name = "";
		try {
			String corpid = LoginUtil.getCorpID();
			// Without a current corp ID, the lookup is skipped and "" is returned.
			if(!StringUtils.isNotEmpty(corpid)){
				return name;
			}
			String sql = "select memberName from member_info where telNum = ? and corpId = ?";
			String sqlParam[] = new String[]{phoneNum,corpid};
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, sqlParam);
			// Only the first match is used if the phone number appears more than once in the corp.
			if(cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return name;
	}

	/**
	 * 根据成员ID获取联系人名称
	 * @param memberId
	 * @return
	 */
	public HeadNameInfo getNameInfoByMemberId(String memberId) {
		Cursor cursor = null;
		HeadNameInfo headNameInfo = null;
		try {
			// Returns null both for an empty id and for an unknown member.
			if(!StringUtils.isNotEmpty(memberId)){
				return null;
			}
			String sql = "select memberName,telNum from member_info where id = ?";
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[]{memberId});
			if(cursor.moveToFirst()) {
				headNameInfo = new HeadNameInfo();
				headNameInfo.setName(cursor.getString(0));
				headNameInfo.setPhoneNum(cursor.getString(1));
				headNameInfo.setMemberId(memberId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return headNameInfo;
	}

	/**
	 * 根据ID查询组织的上级编号和名称
	 * @param uid
	 * @return
	 */
	public PersonalOrgbean getPersonalOrgbean(String uid) {
		// If there is no matching row, the bean holds three empty strings.
		PersonalOrgbean personalOrgbean = new PersonalOrgbean("", "", "");
		Cursor c = null;
		try {
			String tempColoum = newCheckEnterpriseInfo(null);
			String strsql = "SELECT orgNum,partName" + tempColoum
					+ " FROM enterprise_info where id=? order by sort";
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(strsql, new String[] { uid });
			if (c.moveToFirst()) {
				// Constructor order is (id, partName, orgNum), so index 1 comes before index 0
				// here. Only these two columns are read, whatever newCheckEnterpriseInfo appends.
				personalOrgbean = new PersonalOrgbean(uid, c.getString(1), c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(c,null);
		}
		return personalOrgbean;

	}
	
	public List<WeixinInfo> getRoles()  {
		List<WeixinInfo> roles = new ArrayList<WeixinInfo>();
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		Cursor strTemp = null;
		try {
			// Yields one entry per member_info row for the logged-in number, which can be one per
			// corp.
			strTemp = db.rawQuery("SELECT roleAuth,corpId,id FROM member_info where telNum = ?", new String[]{LoginUtil.getLN()});
			while (strTemp.moveToNext()) {
				WeixinInfo weixinInfo = new WeixinInfo();
				weixinInfo.setRoleAuth(strTemp.getInt(0));
				weixinInfo.setCorpId(strTemp.getString(1));
				weixinInfo.setId(strTemp.getString(2));
				
				roles.add(weixinInfo);
			}
		} finally {
			closeDB(strTemp,null);
		}
		
		return roles;
	}
	
	public BaseContactBean getSuperDept(String deptid) {
		BaseContactBean baseContactBean = new ContactDeptBean();
		Cursor cursorA = null;
		
		try {
			SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
			// Resolves the parent through orgNum. If the dept or its parent row is missing, the
			// returned bean keeps its unset id and name.
			String sqlA = "Select a.id,a.partName from enterprise_info a,(select orgNum from enterprise_info where id = ?)b where a.id = b.orgNum ";
			cursorA = db.rawQuery(sqlA,new String[]{deptid});
			if(cursorA.moveToFirst()) {
				baseContactBean.setId(cursorA.getString(0));
				baseContactBean.setName(cursorA.getString(1));
			}
		} finally {
			closeDB(cursorA,null);
		}
		return baseContactBean;
	}

	public List<WeixinInfo> getUnactivationWeixinInfoByOrgNum(String orgNum){
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cursor = null;
		try {
			//预激活账号
			String sql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId"
					+ newCheckColoum(true, false)
					+ " from member_info m where 1 = 1 and corpId = ? and m.orgNum = ? and m.activation <> 1 and m.activation is not null  order by m.sort limit 100 offset 0";
			// String.valueOf turns a null corp ID or orgNum into the text "null", which is then
			// bound as a parameter instead of SQL NULL.
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql,
					new String[]{String.valueOf(LoginUtil.getCorpID()), String.valueOf(orgNum)});
			// Indexes follow the SELECT list, not the setter order. For example, index 10 is
			// orgNum, stored as parentId.
			while (cursor.moveToNext()) {
				WeixinInfo weixinInfo = new WeixinInfo();
				weixinInfo.setId(cursor.getString(0));
				weixinInfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				weixinInfo.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
				weixinInfo.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
				weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
				weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				weixinInfo.setParentId(cursor.getString(10));
				weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
				weixinInfo.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
				weixinInfo.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
				weixinInfo.setType(1);
				// Index 14 is corpId, the last fixed column. The columns from newCheckColoum
				// follow it.
				getLastColoum(weixinInfo,cursor,14,false);

				// The limit of 100 applies before this filter, so fewer than 100 members can be
				// returned even when more exist.
				if (visible(weixinInfo)) {
					if(LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo) == 0) {
						list.add(weixinInfo);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return list;
	}

}
