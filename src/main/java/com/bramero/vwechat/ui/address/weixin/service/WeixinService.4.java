package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.MemberBasicModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc : 微信通讯录有关服务类，包括各种查询服务
 */
@NotProguard
public class WeixinService {

	/**
	 * 根据手机号查询人员ID，以逗号分隔返回
	 */
	public String getMemberIdStrs(String wen) {
		// Commas always separate values, even inside quotes. Each value is bound as a ? parameter,
		// so the number of placeholders must equal telNums.size().
		List<String> telNums = splitInValues(wen);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < telNums.size(); i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String query = "SELECT id from member_info where telNum in(" + placeholders + ")";
		List<String> memberIdList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// The query runs on the member_info table, not the view the other lookups use.
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(query, telNums.toArray(new String[telNums.size()]));
			while (cursor.moveToNext()) {
				memberIdList.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		// Ids are joined in cursor order with the trailing comma removed, e.g. ids 12 and 15 give
		// "12,15". No match, or a failed query, gives "".
		StringBuilder sb = new StringBuilder();
		for (String string2 : memberIdList) {
			sb.append(string2 + ",");
		}
		if (sb.toString().endsWith(",")) {
			sb.replace(sb.length() - 1, sb.length(), "");
		}
		return sb.toString();
	}

	/**
	 * 将逗号分隔的值列表拆分为单个值，去掉两端的引号
	 */
	private static List<String> splitInValues(String values) {
		// A null input gives an empty list. Blank parts are dropped, so "'138', \"139\" , ,140"
		// gives [138, 139, 140], and 'a''b' gives a'b.
		List<String> result = new ArrayList<String>();
		if (values == null) {
			return result;
		}
		for (String part : values.split(",")) {
			String v = part.trim();
			// The length check keeps a lone quote character from being treated as both the opening
			// and the closing quote.
			if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1).replace("''", "'");
			} else if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
				v = v.substring(1, v.length() - 1).replace("\"\"", "\"");
			}
			if (v.length() > 0) {
				result.add(v);
			}
		}
		return result;
	}

	/**
	 * 根据MemberId 获取微信好友实体里的的信息和属于哪个部门的信息
	 */
	public WeixinInfo getMemberInfo(String memberId, Context mUiContext) {
		Cursor cursor = null;
		WeixinInfo weixinInfo = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT m.id");
		sb.append(",m.orgNum");
		sb.append(",m.telNum");
		sb.append(",m.partName");
		sb.append(",m.memberName");
		sb.append(",m.shortNum");
		sb.append(",m.duty");
		sb.append(",m.sex");
		sb.append(",m.email");
		sb.append(",m.jobNum");
		sb.append(",m.avatar");
		sb.append(",m.clique");
		// The columns added by newCheckColoum come after m.clique, so the fixed columns keep
		// indexes 0 to 11 and must not be reordered.
		sb.append(newCheckColoum(true, true));
		sb.append(" from VIEW_MEMBER_ENTERPRISE m where m.id=?");

		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), new String[] { memberId });
			if (cursor.moveToFirst()) {
				weixinInfo = new WeixinInfo();
				weixinInfo.setId(cursor.getString(0));
				weixinInfo.setOrgNum(cursor.getString(1));
				weixinInfo.setTelNum(cursor.getString(2));
				weixinInfo.setPartName(cursor.getString(3));
				weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(4)));
				weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(5)));
				weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
				weixinInfo.setSex(StringUtils.defaultIfEmpty(cursor.getString(7)));
				weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(8)));
				weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
				weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(10)));
				weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(11)));
				// 11 is the index of m.clique, the last fixed column. It must change if a fixed
				// column is added or removed.
				getLastColoum(weixinInfo, cursor, 11, true);
				weixinInfo.setType(1);
				LoginUtil.putUserAvatar(weixinInfo.getId(), weixinInfo.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return weixinInfo;
	}

	/**
	 * 根据人员id集合获取通讯录人员信息
	 * 
	 * @param memberIds
	 *            人员id集合
	 * @return 通讯录人员集合
	 */
	public List<WeixinInfo> getMemberInfoByIds(List<String> memberIds) {
		// A null or empty list returns null here, while getMemberInfosByIds returns an empty list
		// for the same input.
		if (Nulls.isEmptyCollection(memberIds)) {
			return null;
		}
		List<WeixinInfo> memberInfoList = new ArrayList<WeixinInfo>();
		Cursor cursor = null;
		StringBuilder idSql = new StringBuilder();
		for (String memberId : memberIds) {
			if (!StringUtils.isEmpty(memberId)) {
				if (idSql.length() > 0) {
					idSql.append(",");
				}
				// Ids are written into the SQL as quoted literals with single quotes doubled, so
				// O'Neil becomes 'O''Neil'. Empty ids are skipped.
				idSql.append("'").append(memberId.replace("'", "''")).append("'");
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT m.id");
		sb.append(",m.telNum");
		sb.append(",m.memberName");
		sb.append(",m.shortNum");
		sb.append(",m.jobNum");
		sb.append(",m.email");
		sb.append(",m.duty");
		sb.append(",m.partName");
		sb.append(",m.avatar");
		sb.append(",m.orgNum");
		sb.append(",m.clique");
		sb.append(",reserveField1");
		sb.append(",reserveField2");
		sb.append(",reserveField3");
		sb.append(",reserveField4");
		sb.append(",reserveField5");
		sb.append(",reserveField6");
		sb.append(",reserveField7");
		sb.append(",reserveField8");
		sb.append(",reserveField9");
		sb.append(",reserveField10");
		sb.append(",m.corpId");
		sb.append(",m.activation");
		sb.append(",m.sex");
		sb.append(" from member_info m");
		sb.append(" where m.id in(" + idSql + ")");
		try {
			// The cursor indexes below follow the column order of this select, which differs from
			// the order in getMemberInfo.
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), null);
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(5)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(8)));
				info.setType(1);
				info.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setClique(StringUtils.defaultIfEmpty(cursor.getString(10)));
				info.setReserveField1(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setReserveField2(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setReserveField3(StringUtils.defaultIfEmpty(cursor.getString(13)));
				info.setReserveField4(StringUtils.defaultIfEmpty(cursor.getString(14)));
				info.setReserveField5(StringUtils.defaultIfEmpty(cursor.getString(15)));
				info.setReserveField6(StringUtils.defaultIfEmpty(cursor.getString(16)));
				info.setReserveField7(StringUtils.defaultIfEmpty(cursor.getString(17)));
				info.setReserveField8(StringUtils.defaultIfEmpty(cursor.getString(18)));
				info.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(19)));
				info.setReserveField10(StringUtils.defaultIfEmpty(cursor.getString(20)));
				// corpId, activation and sex are stored as read and may be null. The earlier
				// fields are passed through defaultIfEmpty.
				info.setCorpId(cursor.getString(21));
				info.setActivation(cursor.getString(22));
				info.setSex(cursor.getString(23));
				// 23 is the index of m.sex, the last selected column.
				getLastColoum(info, cursor, 23, true);
				memberInfoList.add(info);
				LoginUtil.putUserAvatar(info.getId(), info.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return memberInfoList;
	}

	/**
	 * 根据MemberId 获取微信好友实体里的的信息和属于哪个部门的信息
	 */
	public WeixinInfo getMemberInfoDetail(String memberId, Context mUiContext) {
		Cursor cursor = null;
		List<WeixinInfo> memberInfoList = new ArrayList<WeixinInfo>();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT m.id");
		sb.append(",m.telNum");
		sb.append(",m.memberName");
		sb.append(",m.shortNum");
		sb.append(",m.jobNum");
		sb.append(",m.email");
		sb.append(",m.duty");
		sb.append(",e.partName");
		sb.append(",m.avatar");
		sb.append(",m.orgNum");
		sb.append(",m.clique");
		sb.append(",reserveField1");
		sb.append(",reserveField2");
		sb.append(",reserveField3");
		sb.append(",reserveField4");
		sb.append(",reserveField5");
		sb.append(",reserveField6");
		sb.append(",reserveField7");
		sb.append(",reserveField8");
		sb.append(",reserveField9");
		sb.append(",reserveField10");
		sb.append(",m.corpId");
		sb.append(",m.activation");
		sb.append(",m.sex");
		sb.append(",m.sort");
		sb.append(newCheckColoum(false, true));
		sb.append(" from member_info m");
		// With the inner join, a member whose orgNum has no enterprise_info row is not found and
		// the method returns null. partName comes from the enterprise row.
		sb.append(" inner join enterprise_info e");
		sb.append(" on e.id = m.orgNum");
		sb.append(" where m.id=?");
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), new String[] { memberId });
			// Every returned row is built and its avatar passed to LoginUtil, but only the first
			// row is returned.
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(5)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(8)));
				info.setType(1);
				info.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setClique(StringUtils.defaultIfEmpty(cursor.getString(10)));
				info.setReserveField1(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setReserveField2(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setReserveField3(StringUtils.defaultIfEmpty(cursor.getString(13)));
				info.setReserveField4(StringUtils.defaultIfEmpty(cursor.getString(14)));
				info.setReserveField5(StringUtils.defaultIfEmpty(cursor.getString(15)));
				info.setReserveField6(StringUtils.defaultIfEmpty(cursor.getString(16)));
				info.setReserveField7(StringUtils.defaultIfEmpty(cursor.getString(17)));
				info.setReserveField8(StringUtils.defaultIfEmpty(cursor.getString(18)));
				info.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(19)));
				info.setReserveField10(StringUtils.defaultIfEmpty(cursor.getString(20)));
				info.setCorpId(cursor.getString(21));
				info.setActivation(cursor.getString(22));
				info.setSex(cursor.getString(23));
				info.setSort(cursor.getInt(24));
				// 24 is the index of m.sort, the last fixed column, after which the newCheckColoum
				// columns follow.
				getLastColoum(info, cursor, 24, true);
				memberInfoList.add(info);
				LoginUtil.putUserAvatar(info.getId(), info.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		// No row, or a query error, gives null.
		if (memberInfoList.size() == 0) {
			return null;
		} else {
			return memberInfoList.get(0);
		}
	}

	/**
	 * 根据人员id集合获取人员基本信息，以人员id为键
	 */
	public Map<String, MemberBasicModel> getMemberInfoNameVSId(ArrayList<String> blocklist) {

		// 拼接人员id
		StringBuilder idStrs = new StringBuilder();
		// A null list throws here, before the try block. Ids are quoted and escaped the same way
		// as in getMemberInfoByIds.
		for (String id : blocklist) {
			if (!StringUtils.isEmpty(id)) {
				idStrs.append("'" + id.replace("'", "''") + "',");
			}
		}
		// This removes the trailing comma, so ids a and b give 'a','b'.
		if (idStrs.toString().endsWith(",")) {
			idStrs.replace(idStrs.length() - 1, idStrs.length(), "");
		}
		Cursor cursor = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT m.id");
		sb.append(",m.memberName");
		sb.append(",m.avatar");
		sb.append(" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + idStrs + ")");
		Map<String, MemberBasicModel> members = new HashMap<String, MemberBasicModel>();
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), null);
			while (cursor.moveToNext()) {
				String userId = cursor.getString(0);
				// memberName is kept as read, while avatar goes through defaultIfEmpty.
				MemberBasicModel model = new MemberBasicModel(userId, cursor.getString(1), StringUtils.defaultIfEmpty(cursor.getString(2)));
				// The map is keyed by id, so a repeated id keeps the last row read.
				members.put(userId, model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return members;
	}

	/**
	 * 根据MemberId 获取微信好友实体里的的信息和属于哪个部门的信息，包括拼音
	 */
	public WeixinInfo getMemberInfoSelect(String memberId) {
		Cursor cursor = null;
		WeixinInfo weixinInfo = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT m.id");
		sb.append(",m.orgNum");
		sb.append(",m.telNum");
		sb.append(",m.partName");
		sb.append(",m.memberName");
		sb.append(",m.shortNum");
		sb.append(",m.duty");
		sb.append(",m.sex");
		sb.append(",m.email");
		sb.append(",m.jobNum");
		sb.append(",m.avatar");
		sb.append(",m.clique");
		sb.append(",m.spell");
		sb.append(",m.firstSpell");
		// spell and firstSpell take indexes 12 and 13, and the newCheckColoum columns follow them.
		sb.append(newCheckColoum(true, true));
		sb.append(" from VIEW_MEMBER_ENTERPRISE m where m.id=?");

		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), new String[] { memberId });
			if (cursor.moveToFirst()) {
				weixinInfo = new WeixinInfo();
				weixinInfo.setId(cursor.getString(0));
				weixinInfo.setOrgNum(cursor.getString(1));
				weixinInfo.setTelNum(cursor.getString(2));
				weixinInfo.setPartName(cursor.getString(3));
				weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(4)));
				weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(5)));
				weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
				weixinInfo.setSex(StringUtils.defaultIfEmpty(cursor.getString(7)));
				weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(8)));
				weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
				weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(10)));
				weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(11)));
				weixinInfo.setSpell(StringUtils.defaultIfEmpty(cursor.getString(12)));
				weixinInfo.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(13)));
				// 13 is the index of m.firstSpell, the last fixed column.
				getLastColoum(weixinInfo, cursor, 13, true);
				weixinInfo.setType(1);
				LoginUtil.putUserAvatar(weixinInfo.getId(), weixinInfo.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return weixinInfo;
	}

	/**
	 * 根据人员id集合获取通讯录人员信息 按sort字段排序
	 * 
	 * @param memberIds
	 *            人员id集合
	 * @return 通讯录人员集合
	 */
	public List<WeixinInfo> getMemberInfosByIds(List<String> memberIds) {
		List<WeixinInfo> memberInfoList = new ArrayList<WeixinInfo>();
		// A null or empty list skips the query and returns an empty list.
		if (memberIds != null && !memberIds.isEmpty()) {
			Cursor cursor = null;
			StringBuilder idSql = new StringBuilder();
			for (String memberId : memberIds) {
				if (!StringUtils.isEmpty(memberId)) {
					if (idSql.length() > 0) {
						idSql.append(",");
					}
					idSql.append("'").append(memberId.replace("'", "''")).append("'");
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT m.id");
			sb.append(",m.memberName");
			sb.append(",m.avatar");
			sb.append(",m.telNum");
			sb.append(",m.jobNum");
			sb.append(",m.duty");
			sb.append(",m.sex");
			sb.append(",m.shortNum");
			sb.append(",m.orgNum");
			sb.append(",m.partName");
			sb.append(",m.email");
			sb.append(",m.corpId ");
			sb.append(" from member_info m ");
			// Rows come back ordered by sort, not in the order of memberIds, and an id with no row
			// is simply absent.
			sb.append("where m.id in(" + idSql + ") order by sort");
			try {
				cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), null);
				while (cursor.moveToNext()) {
					WeixinInfo info = new WeixinInfo();
					info.setType(1);
					info.setId(cursor.getString(0));
					// Values are stored as read, without defaultIfEmpty, so a null column stays
					// null.
					info.setMemberName(cursor.getString(1));
					info.setAvatar(cursor.getString(2));
					info.setTelNum(cursor.getString(3));
					info.setJobNum(cursor.getString(4));
					info.setDuty(cursor.getString(5));
					info.setSex(cursor.getString(6));
					info.setShortNum(cursor.getString(7));
					info.setOrgNum(cursor.getString(8));
					info.setPartName(cursor.getString(9));
					info.setEmail(cursor.getString(10));
					info.setCorpId(cursor.getString(11));
					memberInfoList.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDB(cursor, null);
			}
		}
		return memberInfoList;
	}

}
