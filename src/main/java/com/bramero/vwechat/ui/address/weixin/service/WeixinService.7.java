package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class WeixinService {

	/**
	 * 查询所有的创信
	 */
	public List<WeixinInfo> getWeixinInfoAll() {
		// Returns every member with a non-zero orgNum, ordered by sort, with no paging. If
		// anything throws, the error is printed and the rows read so far are returned.
		WeixinInfo info = null;
		Cursor cursor = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		try {
			//m.orgNum <>0   根据orgNum获取群员
			String sql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId"+newCheckColoum(true,false)+" from member_info m where 1 = 1 and m.orgNum <>0 order by m.sort";
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setType(1);
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));//聚合号
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));//全拼
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));//简拼
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));//职务
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));//邮箱
				info.setParentId(cursor.getString(10));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));//工号
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));//头像
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));//激活
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));//CorpId
				
				// The columns from newCheckColoum are appended after m.corpId, so they start after
				// index 14. Reordering the select list shifts every getString index. Column 8
				// (sex) is selected but never read.
				getLastColoum(info, cursor, 14, false);
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// cursor is still null here when rawQuery threw.
			closeDB(cursor, null);
		}
		return list;
	}

	/**
	 * 查询创信成员，跳过第一条，最多取81条
	 */
	public List<WeixinInfo> getWeixinInfoAlllimite100() {
		// Uses the same column mapping as getWeixinInfoAll. In SQLite, "limit 1,81" means offset 1
		// and count 81, so this returns rows 2 through 82 in sort order.
		WeixinInfo info = null;
		Cursor cursor = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		try {
			//m.orgNum <>0   根据orgNum获取群员
			String sql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId"+newCheckColoum(true,false)+" from member_info m where 1 = 1 and m.orgNum <>0 order by m.sort limit 1,81";
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setType(1);
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));//聚合号
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));//全拼
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));//简拼
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));//职务
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));//邮箱
				info.setParentId(cursor.getString(10));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));//工号
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));//头像
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));//激活
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));//CorpId
				
				getLastColoum(info, cursor, 14, false);
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return list;
	}
	
	/**
	 * 根据orgNum查询成员
	 * 
	 */
	public List<WeixinInfo> getWeixinInfoByOrgNum(String orgNum, Context context) {
		// Returns up to 100 members of one orgNum, ordered by sort. The corpId filter is added
		// only when a non-null context other than WeixinAddressActivity is passed.
		StringBuffer sql = null;
		WeixinInfo info = null;
		net.sqlcipher.Cursor cursor = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		try {
			sql = new StringBuffer();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			sql.append(newCheckColoum(true, false));
			sql.append(" from member_info m where 1 = 1");
			
			if (context!=null && !(context instanceof WeixinAddressActivity)) {
				sql.append(" and corpId = '");
				sql.append(LoginUtil.getCorpID());
				sql.append("'");
			}
			
			sql.append(" and m.orgNum = ?");
			sql.append(" order by m.sort limit 100 offset 0");
			// String.valueOf turns a null orgNum into the text "null", so that text is bound
			// rather than SQL NULL.
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), new String[] { String.valueOf(orgNum) });
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));//聚合号
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));//全拼
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));//简拼
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));//工号
				
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));//邮箱
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));//职务
				
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setParentId(cursor.getString(10));
				
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));//头像
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));//激活
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));//CorpId
				info.setType(1);
				getLastColoum(info, cursor, 14, false);
				
				if(visible(info)){
					int permi = LoginUtil.getRuleInfo(info.getCorpId(),info.getRoleAuth(), info.getVisitAuth(),info);
					if(permi == 0){
						list.add(info);
					}else if(permi==1){
						if(info.getMemberName().contains(null) || info.getJobNum().contains(null) || info.getShortNum().contains(null)||info.getSpell().contains(null) || info.getFirstSpell().contains(null)){
							list.add(info);
						}
					}else if(permi==2){
						if(info.getMemberName().contains(null) ||
								info.getSpell().contains(null) || info.getFirstSpell().contains(null)){
							list.add(info);
						}
					}else{
						// For permission values other than 0, 1 and 2, only the current member's
						// own row is kept.
						if(info.getId().equals(LoginUtil.getMemberID(context))){
							list.add(info);
						}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return list;
	}

	/**
	 * 获取创信信息 (此方法是用于搜索创信通讯录)
	 * @param searchText:搜索关键字
	 * @param start 页码
	 * @param limit 为0时按orgNum过滤并分页
	 * @return List<WeixinInfo>
	 */

	public List<WeixinInfo> getWeixinInfoBySearch(String searchText, int start , int limit, Context context) {
		// Without search text, every row passes the LIKE stage. With limit 0, rows with orgNum 0
		// are dropped and the result is paged by 100. With any other limit, no ordering or row cap
		// is added. If anything throws, the error is printed and the rows gathered so far are
		// returned.
		StringBuffer sql = null;
		WeixinInfo info = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		List<String> args = new ArrayList<String>();
		Cursor cursor = null;
		try {
			sql = new StringBuffer();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			sql.append(newCheckColoum(true, false));
			sql.append(" from member_info m where 1 = 1");

			//不能搜索所有用户时只搜本企业
			if (!LoginUtil.isSearchAll()) {
				sql.append(" and corpId = '");
				sql.append(LoginUtil.getCorpID());
				sql.append("'");
			}
			
			if (null != searchText && !"".equals(searchText)) {
				// Trimming happens after the empty check, so text made only of spaces becomes the
				// pattern "%%" and matches every non-null column value.
				searchText = searchText.trim();
				sql.append(   "  and ( m.telNum like ? or m.memberName like ?"
						+ " or m.spell like ?"
						+ " or m.firstSpell like ?"
                        + " or m.shortNum like ?)");
				// 关键字作为参数绑定，避免拼接进sql
				String pattern = "%" + searchText + "%";
				// The clause above has five placeholders. The bound list must have exactly as many
				// entries as there are "?" marks, or rawQuery fails.
				for (int n = 0; n < 5; n++) {
					args.add(pattern);
				}
			        }


			// Page arithmetic: start 0 gives "limit 100 offset 0". start 2 gives "limit 300 offset
			// 200", so up to 300 rows are read from row 200.
			if (0 == limit){
				//m.orgNum <>0   根据orgNum获取群员
				sql.append(" and m.orgNum <>0 order by m.sort limit " + (start + 1)*100 +" offset " +  start*100);
			
			}
			
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));//聚合号
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));//全拼
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));//简拼
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));//工号
				
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));//邮箱
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));//职务
				
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setParentId(cursor.getString(10));
				info.setOrgNum(cursor.getString(10));
				
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));//头像
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));//激活
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));//CorpId
				info.setType(1);
				info.setSearch(true);
				getLastColoum(info, cursor, 14, false);
				// Rows that matched in SQL are filtered again here. String.contains is
				// case-sensitive while SQLite LIKE ignores ASCII case, so a LIKE hit can be
				// dropped. Permission 1 also checks jobNum, which the SQL clause does not search.
				if(visible(info)){
					// 自己肯定能见到自己，如果权限不对，那么数据肯定错
					if (info.getTelNum().equals(LoginUtil.getLN())) {
						list.add(info);
					} else {
						int permi = LoginUtil.getRuleInfo(info.getCorpId(), info.getRoleAuth(), info.getVisitAuth(), info);
						if (permi == 0) {
							list.add(info);
						} else if (permi == 1) {
							if (info.getMemberName().contains(searchText) || info.getJobNum().contains(searchText) || info.getShortNum().contains(searchText) || info.getSpell().contains(searchText) || info.getFirstSpell().contains(searchText)) {
								list.add(info);
							}
						} else if (permi == 2) {
							if (info.getMemberName().contains(searchText)
									|| info.getSpell().contains(searchText) || info.getFirstSpell().contains(searchText)) {
								list.add(info);
							}
						} else {
							// For any permission value other than 0, 1 or 2, only the row whose id
							// equals the current member id is kept.
							if (info.getId().equals(LoginUtil.getMemberID(context))) {
								list.add(info);
							}
						}
					}
				}



			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return list;
	}
	/**
	 * 获取创信信息 (此方法是用于在本企业创信通讯录中搜索，不含本人)
	 * @param searchText:搜索关键字
	 * @param start 页码
	 * @param limit 为0时按orgNum过滤并分页
	 * @return List<WeixinInfo>
	 */

	public List<WeixinInfo> getWeixinInfoBySearch2 (String searchText, int start , int limit, Context context) {
		// Always limited to the current corpId, and the caller's own row is never returned.
		// parentId and orgNum are not filled in on results.
		StringBuffer sql = null;
		WeixinInfo info = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		List<String> args = new ArrayList<String>();
		Cursor cursor = null;
		try {
			sql = new StringBuffer();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			sql.append(newCheckColoum(true, false));
			sql.append(" from member_info m where");
			sql.append(" corpId = '");
			sql.append(LoginUtil.getCorpID());
			// The trailing space separates the corpId literal from the next appended fragment,
			// which starts without one.
			sql.append("' ");
			if (null != searchText && !"".equals(searchText)) {
				searchText = searchText.trim();
				sql.append(   "and  ( m.telNum like ? or m.memberName like ? or m.jobNum like ? or m.spell like ? or m.firstSpell like ?"
						+ " or m.shortNum like ?)");
				// 关键字作为参数绑定，避免拼接进sql
				String pattern = "%" + searchText + "%";
				// Six placeholders here, one more than getWeixinInfoBySearch, because jobNum is
				// also searched.
				for (int n = 0; n < 6; n++) {
					args.add(pattern);
				}

			}

			if (0 == limit){
				//m.orgNum <>0   根据orgNum获取群员
				sql.append("and  orgNum <>0 order by m.sort limit " + (start + 1) * 100 + " offset " +  start * 100);

			}
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				// Unlike the other fields, telNum is not defaulted and may be null.
				info.setTelNum(cursor.getString(1));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));//聚合号
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));//全拼
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));//简拼
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));//工号

				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));//邮箱
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));//职务

				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));

				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));//头像
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));//激活
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));//CorpId
				info.setType(1);
                // The own row is skipped before getLastColoum, so its extra columns are never
                // read.
                if (info.getId().equals(LoginUtil.getMemberID(context))) {
					continue;
                }//不显示本人
				getLastColoum(info, cursor, 14, false);
				// Permission values other than 0, 1 and 2 add nothing here.
				if(visible(info)){
					int permi = LoginUtil.getRuleInfo(info.getCorpId(),info.getRoleAuth(), info.getVisitAuth(),info);
					if(permi == 0){
						list.add(info);
					}else if(permi==1){
						if(info.getMemberName().contains(searchText) || info.getJobNum().contains(searchText) || info.getShortNum().contains(searchText)||info.getSpell().contains(searchText) || info.getFirstSpell().contains(searchText)){
							list.add(info);
						}
					}else if(permi==2){
						if(info.getMemberName().contains(searchText) ||
								info.getSpell().contains(searchText) || info.getFirstSpell().contains(searchText)){
							list.add(info);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return list;
	}

	/**
	 * 获取创信信息
	 * @param searchText 关键字
	 * @param start 页码
	 * @param limit 为0时按orgNum过滤并分页
	 * @return List<WeixinInfo>
	 */
	public List<WeixinInfo> getWeixinInfoBySearchByAll(String searchText, int start , int limit, Context context) {
		// The context argument is not passed on; null is passed instead. Search paging and corp
		// rules are those of getWeixinInfoBySearch.
		return getWeixinInfoBySearch(searchText, start, limit, null);
	}
}
