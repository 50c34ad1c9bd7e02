package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.ui.address.db.CorpAddressInfo;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库封装
 *
 */
@NotProguard
public class WeixinService {


    /**
     * 根据成员ID递归获取其所有上级部门（由上到下）
     */
    public List<BaseContactBean> getAllSuperDeptbyMemberID(String memberID) {
        List<BaseContactBean> list = new ArrayList<BaseContactBean>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            // The query climbs from the member row (level 0) through each orgNum parent in
            // enterprise_info, one level per step. Sorting by level descending puts the top
            // department first. For example, member at 0, its department at 1 and a parent at 2
            // come back as [level 2, level 1]. Rows with id '1' and the member's own row are
            // dropped.
            StringBuilder sql = new StringBuilder()
                    .append("With RECURSIVE CT(id,partName,orgNum,level) AS( ")
                    .append("SELECT id,partName,orgNum,0 as level from VIEW_MEMBER_ENTERPRISE where id = ? ")
                    .append(" union all ")
                    .append(" SELECT d.id,d.partName,d.orgNum,level + 1 ")
                    .append("from CT c inner join enterprise_info d on d.id = c.orgNum ) ")
                    .append(" SELECT id,partName ")
                    .append("from CT where id is not '1' and id is not  ? order by level desc ");
            // memberID is bound twice: once as the recursion start and once to exclude the
            // member's own row from the result.
            cursor = db.rawQuery(sql.toString(), new String[]{memberID, memberID});
            while (cursor.moveToNext()) {
                ContactDeptBean bean = new ContactDeptBean();
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return list;
    }

    /**
     * 获取本企业已激活的成员数，排除未激活成员
     */
    public int getAllUnactivateMemberByCurCorpId(String corpId) {
        Cursor cursor = null;
        int size = 0;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuilder sql = new StringBuilder()
                    .append("SELECT count(*) from member_info where orgNum <>0 and activation <>0 and activation is not null")
                    .append(" and corpId = '" + LoginUtil.getCorpID() + "'");

            cursor = db.rawQuery(sql.toString(), null);

            // The count is 0 when the query fails.
            if (cursor.moveToFirst()) {
                size = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return size;
    }

    /**
     * 获取成员数（不在通讯录页面时只统计本企业）
     */
    public int getAllWeixinInfo(Context mac) {
        Cursor cursor = null;
        int size = 0;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT count(*) from member_info where orgNum <>0");
            // Inside WeixinAddressActivity the count covers every corp in the table. Any other
            // context, including null, limits it to the logged-in corp.
            if (!(mac instanceof WeixinAddressActivity)) {// 本企业
                sql.append(" and corpId = '" + LoginUtil.getCorpID() + "'");
            }
            cursor = db.rawQuery(sql.toString(), null);

            if (cursor.moveToFirst()) {
                size = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return size;
    }

    /**
     * 获取已激活的成员数，剔除未激活成员（不在通讯录页面时只统计本企业）
     */
    public int getAllWeixinInfoRemoveUnActive(Context mac) {
        Cursor cursor = null;
        int size = 0;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sql = new StringBuffer();
            // A member counts only with a nonzero orgNum and a non-null, nonzero activation.
            sql.append("SELECT count(*) from member_info where orgNum <>0 and activation <>0 and activation is not null");
            // Same scoping rule as getAllWeixinInfo: outside WeixinAddressActivity the count is
            // limited to the logged-in corp.
            if (!(mac instanceof WeixinAddressActivity)) {// 本企业
                sql.append(" and corpId = '" + LoginUtil.getCorpID() + "'");
            }
            cursor = db.rawQuery(sql.toString(), null);

            if (cursor.moveToFirst()) {
                size = cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return size;
    }

    /**
     * 根据部门名称查找部门全称
     */
    public String getByOrgNum(String orgName) {
        Cursor cursor = null;
        String orgFullName = null;
        StringBuilder key = new StringBuilder();
        key.append("SELECT e.partFullName from enterprise_info " + " e where e.partName =?");
        try {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(key.toString(), new String[]{orgName});
            // When several departments share a name, the loop keeps the last row's full name. The
            // result is null when nothing matches or the query fails.
            while (cursor.moveToNext()) {
                orgFullName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return orgFullName;
    }

    /**
     * 根据电话号码查找本企业成员ID
     */
    public String getByPhones(String phones) {
        Cursor cursor = null;
        String tvIds = null;
        StringBuilder key = new StringBuilder();
        key.append("SELECT m.id from member_info" + " m where m.telNum =?" + " and m.corpId='"
                + LoginUtil.getCorpID() + "'");
        try {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(key.toString(), new String[]{phones});
            // When several members of the logged-in corp share a number, the last row's id wins.
            // The result is null when nothing matches.
            while (cursor.moveToNext()) {
                tvIds = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return tvIds;
    }

    /**
     * 获取公司信息
     */
    public WeixinInfo getCompanyInfo(String corpId) {
        Cursor cursor = null;
        // The result is never null. When no company row matches, it is returned with no fields
        // set.
        WeixinInfo weixin = new WeixinInfo();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();

            StringBuffer sql = new StringBuffer();
            // Rows whose orgNum is 1 are read as the company itself for that corpId.
            sql.append("SELECT id, orgNum, partName, partFullName, corpId, personNum FROM enterprise_info where orgNum = 1 and corpId =?");//限制条件
            cursor = db.rawQuery(sql.toString(), new String[]{corpId});//限制条件
            if (cursor.moveToNext()) {
                weixin.setId(cursor.getString(0));
                weixin.setOrgNum(cursor.getString(1));
                weixin.setPartName(cursor.getString(2));
                weixin.setPartFullName(cursor.getString(3));
                weixin.setCorpId(cursor.getString(4));
                weixin.setPersonNum(cursor.getString(5));
                // The display name mirrors the company's partName.
                weixin.setMemberName(weixin.getPartName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return weixin;
    }

    /**
     * 获取指定部门子部门列表
     *
     * @return List<BaseContactBean>
     */
    public List<BaseContactBean> getContactDeptList(String orgNum) {
        Cursor cursor = null;

        SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
        List<BaseContactBean> list = new ArrayList<BaseContactBean>();
        // A missing or closed database yields an empty list instead of an error.
        if (db == null) {
            closeDB(null, null);
            return list;
        }
        try {
            if (!db.isOpen()) {
                return list;
            }

            cursor = db.rawQuery("SELECT id, partName FROM enterprise_info where orgNum =? order by sort",
                    new String[]{orgNum});
            while (cursor.moveToNext()) {
                BaseContactBean ee = new ContactDeptBean();
                ee.setId(cursor.getString(0));
                ee.setName(cursor.getString(1));
                list.add(ee);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return list;
    }

    /**
     * 获取指定部门成员列表
     *
     * @return List<BaseContactBean>
     */
    public List<BaseContactBean> getContactPersonList(String orgNum) {
        Cursor cursor = null;
        SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
        List<BaseContactBean> list = new ArrayList<BaseContactBean>();

        try {
            // If the database is null, the exception is caught below and an empty list is
            // returned.
            cursor = db.rawQuery("SELECT id,memberName,telNum,duty,avatar,partName FROM member_info " + "where orgNum = ? order by sort",
                    new String[]{orgNum});
            while (cursor.moveToNext()) {
                ContactPersonBean ee = new ContactPersonBean();
                ee.setId(cursor.getString(0));
                ee.setName(cursor.getString(1));
                ee.setPhoneNum(cursor.getString(2));
                ee.setJob(cursor.getString(3));
                ee.setHeadUrl(cursor.getString(4));
                ee.setDeptName(cursor.getString(5));
                // Each person's dept is the queried orgNum, not a value read from the row.
                ee.setDept(orgNum);
                list.add(ee);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return list;
    }

    public List<CorpAddressInfo> getCorpAddressInfos() {
        Cursor cursor = null;
        List<CorpAddressInfo> corpAddressInfoList = new ArrayList<CorpAddressInfo>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            Log.e("5001", db.toString());
            // Each row gives a corp's member count and its latest actTime, ignoring rows whose
            // orgNum is 0.
            cursor = db.rawQuery("SELECT corpId,count(1),max(actTime) FROM member_info  where orgNum != 0 group by corpid", null);
            Log.e("5001", cursor.toString());
            while (cursor.moveToNext()) {
                Log.e("5001", cursor.getString(0));
                CorpAddressInfo corpAddressInfo = new CorpAddressInfo();
                corpAddressInfo.setCorpId(cursor.getString(0));
                corpAddressInfo.setAllMemberCount(cursor.getLong(1));
                corpAddressInfo.setMemberLastTime(cursor.getLong(2));
                corpAddressInfoList.add(corpAddressInfo);
            }
            // The member cursor is closed here because the variable is reused for the second
            // query. The finally block only sees the second cursor.
            closeDB(cursor, null);
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT corpId,count(1),max(actTime) FROM enterprise_info  where orgNum != 0 group by corpid", null);
            while (cursor.moveToNext()) {
                String corpId = cursor.getString(0);
                // Department counts are matched onto entries that already came from member_info. A
                // corp that has departments but no members never shows up in the list. A corp with
                // members but no departments keeps its default department count and time.
                for (CorpAddressInfo corpAddressInfo : corpAddressInfoList) {
                    if (corpId.equals(corpAddressInfo.getCorpId())) {
                        corpAddressInfo.setAllOrgCount(cursor.getLong(1));
                        corpAddressInfo.setOrgLastTime(cursor.getLong(2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return corpAddressInfoList;
    }

    public List<String> getCorpIds() throws IllegalStateException {
        Cursor cursor = null;
        List<String> corpIdList = new ArrayList<String>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            if (db == null || !db.isOpen()) {
                return corpIdList;
            }
            // Each corpId appears once. Errors are caught here, so callers get an empty or partial
            // list rather than an exception.
            cursor = db.rawQuery("SELECT DISTINCT corpId FROM enterprise_info  where orgNum != '0'", null);
            while (cursor.moveToNext()) {
                Log.e("5001", cursor.getString(0));
                corpIdList.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("5001", e.toString());
        } finally {
            closeDB(cursor, null);
        }
        return corpIdList;
    }


    /**
     * 获取公司列表
     *
     * @return List<WeixinInfo>
     */
    public List<WeixinInfo> getCorps(Context context) {
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = db.rawQuery("SELECT id,orgNum,partName,corpId FROM enterprise_info " + " where orgNum= '1' order by sort", null);
            while (cursor.moveToNext()) {
                WeixinInfo ee = new WeixinInfo();
                ee.setId(cursor.getString(0));
                // For these rows orgNum is always '1', so parentId is '1' for every company.
                ee.setParentId(cursor.getString(1));
                ee.setType(0);
                ee.setMemberName(cursor.getString(2));
                ee.setCorpId(cursor.getString(3));
                list.add(ee);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return list;
    }


    /**
     * 根据部门id获取对应信息
     *
     * @param dept  部门号、企业号
     * @param isOrg 是否查询企业
     * @return WeixinInfo，未找到时为 null
     */
    public WeixinInfo getDeptById(String dept, boolean isOrg) {
        // Here dept is matched as a corpId against the company rows, so it must not be null. If no
        // company matches, the lookup falls through and treats dept as a department id.
        if (isOrg) {
            List<WeixinInfo> company = getCorps(null);
            for (WeixinInfo info : company) {
                if (dept.equals(info.getCorpId())) {
                    return info;
                }
            }
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT id,orgNum,partName,corpId" + newCheckEnterpriseInfo(null)
                    + " FROM enterprise_info where id=? order by sort";
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = db.rawQuery(sql, new String[]{dept});

            // Only the first matching row is used. The method returns null when no row matches or
            // the query fails.
            if (cursor.moveToFirst()) {
                WeixinInfo ee = new WeixinInfo();
                ee.setType(0);
                ee.setId(cursor.getString(0));
                ee.setParentId(cursor.getString(1));
                ee.setMemberName(cursor.getString(2));
                ee.setCorpId(cursor.getString(3));
                getLastEnterpriseInfo(ee, cursor, 2);

                return ee;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return null;
    }

}
