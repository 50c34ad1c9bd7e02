package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class WeixinService {

	/**
	 * 根据部门id查询联系人列表（不包含当前登录的人员）
	 * 
	 * @param orgId
	 * @param context
	 * @return
	 */
	public List<WeixinInfo> getWeixinAdressByEnterIdNoCurrentUser(String orgId,Context context) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			StringBuilder sql = new StringBuilder();
			List<WeixinInfo> infos = new ArrayList<WeixinInfo>();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.corpId,m.activation")
					.append(newCheckColoum(true, false))
					.append(" from member_info m where m.orgNum=? ")
					.append(" order by m.sort");
			cursor = VWeChatApplication.getInstance().getSqliteInstance()
					.rawQuery(sql.toString(), new String[] { orgId });
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(cursor.getString(1));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setCorpId(cursor.getString(12));
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
				info.setParentId(orgId);
				info.setType(1);
				if(info.getId().equals(LoginUtil.getMemberID(context))){				// 跳过当前登录的人员
					continue;
				}
				getLastColoum(info, cursor, 13, false);
				// 如果能查看人员则展示
				if (visible(info)) {
					infos.add(info);
				}
			}
			closeDB(cursor, null);
			sql = new StringBuilder();
			sql.append("SELECT id,orgNum,partName,corpId")
					.append(newCheckEnterpriseInfo(context))
					.append(" FROM enterprise_info  where orgNum=? order by sort");
			cursor = VWeChatApplication.getInstance().getSqliteInstance()
					.rawQuery(sql.toString(), new String[] { orgId });
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setParentId(cursor.getString(1));
				info.setType(0);
				info.setMemberName(cursor.getString(2));
				info.setCorpId(cursor.getString(3));
				getLastEnterpriseInfo(info, cursor, 3);
				infos.add(info);
			}
			result.addAll(infos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}

	/**
	 * 根据企业id和附加查询条件查询通讯录人员信息，返回一个list
	 */
	public List<WeixinInfo> getWeixinAdressByNumByGuhua(String corpId,String strsql) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,e.partName,m.avatar,m.orgNum,m.clique,reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,m.corpId,m.activation,m.sex,m.sort")
					 .append(newCheckColoum(false, true))
					.append(" from member_info m inner join enterprise_info e on e.id = m.orgNum where m.corpId=?"+strsql);
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(),new String[] { corpId });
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
				getLastColoum(info, cursor, 24, true);
				result.add(info);
				LoginUtil.putUserAvatar(info.getId(), info.getAvatar());
			}
		} catch (Exception e) {
			LogFileUtil.h().t("来电话信息获取异常：" + e.getMessage());
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}

	/**
	 * 根据手机号和企业id查询通讯录人员信息，返回一个list 参数 shortNum 电话号码
	 */
	public List<WeixinInfo> getWeixinAdressByNumByCorpId(String shortNum,String corpId, Context context) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique")
					.append(newCheckColoum(true, true))
					.append(" from VIEW_MEMBER_ENTERPRISE m where m.telNum=? and corpId=?");
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(),new String[] { shortNum, corpId });
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setType(1);
				info.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setClique(StringUtils.defaultIfEmpty(cursor.getString(13)));
				getLastColoum(info, cursor, 13, true);
				result.add(info);
			}
		} catch (Exception e) {
			LogFileUtil.h().t("来电话信息获取异常：" + e.getMessage());
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}

	/**
	 * 根据短号、集团和企业id查询通讯录人员信息，返回一个list
	 */
	public List<WeixinInfo> getWeixinAdressByDuanhaoByGao(String shortNum,String clique,String corpId, Context context) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique")
					.append(newCheckColoum(true, true))
					.append(" from VIEW_MEMBER_ENTERPRISE m where m.shortNum=? and m.clique=? and corpId=?");
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(),new String[] { shortNum, clique, corpId });
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setType(1);
				info.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setClique(StringUtils.defaultIfEmpty(cursor.getString(13)));
				getLastColoum(info, cursor, 13, true);
				result.add(info);
			}
		} catch (Exception e) {
			LogFileUtil.h().t("来电话信息获取异常：" + e.getMessage());
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}

	/**
	 * 根据部门id查询联系人列表
	 * 
	 * @param orgId
	 * @param context
	 * @return
	 */
	public List<WeixinInfo> getWeixinAdressByEnterId(String orgId, Context context) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			StringBuilder sql = new StringBuilder();
			List<WeixinInfo> infos = new ArrayList<WeixinInfo>();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.sort")
					.append(newCheckColoum(true, false))
					.append(" from member_info m where m.orgNum=?")
					.append(" order by m.sort");
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(),new String[] { orgId });
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setType(1);
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setParentId(cursor.getString(10));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
				try {
					info.setSort(cursor.getInt(15));
					getLastColoum(info, cursor, 15, false);
				} catch (Exception e) {
					info.setSort(0L);
					info.setRoleAuth(0);
					info.setVisitAuth(0);
					LogFileUtil.h().q("查人崩溃" + e.getMessage());
				}
				// 如果能查看人员则展示
				if (visible(info)) {
					infos.add(info);
				}
			}
			closeDB(cursor, null);
			String sql1 = "SELECT id,orgNum,partName,corpId,sort" + newCheckEnterpriseInfo(context) + " FROM enterprise_info  where orgNum=? order by sort";
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql1, new String[] { orgId });
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setParentId(cursor.getString(1));
				info.setType(0);
				info.setMemberName(cursor.getString(2));
				info.setCorpId(cursor.getString(3));
				info.setSort(cursor.getInt(4));
				getLastEnterpriseInfo(info, cursor, 3);
				infos.add(info);
			}
			result.addAll(infos);
		} catch (Exception e) {
			LogFileUtil.h().q("查询崩溃（人员和部门）" + e.getMessage());
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}

	/**
	 * 根据部门id查询人员列表
	 * 
	 * @param orgId
	 * @return
	 */
	public List<WeixinInfo> getWeixinAdressByEnterId2(String orgId) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.sort")
					.append(newCheckColoum(true, false))
					.append(" from member_info m where m.orgNum=?")
					.append(" order by m.sort");
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(),new String[] { orgId });
			while (cursor.moveToNext()) {
				WeixinInfo info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setType(1);
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setParentId(cursor.getString(10));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
				info.setSort(cursor.getInt(15));
				getLastColoum(info, cursor, 15, false);
				if (visible(info)) {
					result.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}
}
