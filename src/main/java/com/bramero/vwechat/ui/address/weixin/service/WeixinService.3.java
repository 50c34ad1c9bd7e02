package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only lookups of member and department data in the local SQLite database. No method throws:
 * failures are printed and the caller gets an empty list, an empty string or partial JSON.
 */
@NotProguard
public class WeixinService
{
    
    /**
     * Returns the listed members whose activation is set and not 1, in sort order. Members that
     * fail visible() or whose LoginUtil.getRuleInfo result is not 0 are left out.
     */
    public List<WeixinInfo> getGroupAllUnactivateMemberByIds(List<String> ids)
    {
        List<WeixinInfo> groupDetailList = new ArrayList<WeixinInfo>();
        if (ids == null || ids.isEmpty())
        {
            return groupDetailList;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids)
        {
            // Empty ids are skipped. If every id is empty the clause becomes "in()", which SQLite
            // accepts and which matches no rows.
            if (StringUtils.isEmpty(id))
            {
                continue;
            }
            
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            // Each id is quoted and its quotes doubled. For example, a'b becomes 'a''b', so ids
            // cannot break out of the IN list.
            DatabaseUtils.appendEscapedSQLString(sb, id);
        }
        
        // The fixed columns end at index 12 (duty). Whatever newCheckColoum(true, false) adds
        // follows from index 13, so this call and getLastColoum below must stay in step.
        String sql = "SELECT m.id,m.memberName,m.avatar,m.activation,m.telNum,m.jobNum,m.spell,m.firstSpell,m.shortNum,m.orgNum,m.partName,m.email,m.duty " + newCheckColoum(true, false)
                + " from member_info m where m.id in(" + sb.toString() + ") " + " and m.activation <> 1 and m.activation is not null order by sort";
        Cursor cursor = null;
        
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                WeixinInfo member = new WeixinInfo();
                member.setType(1);
                member.setId(cursor.getString(0));
                member.setMemberName(cursor.getString(1));
                member.setAvatar(cursor.getString(2));
                member.setActivation(cursor.getString(3));
                member.setTelNum(cursor.getString(4));
                member.setJobNum(cursor.getString(5));
                member.setSpell(cursor.getString(6));
                member.setFirstSpell(cursor.getString(7));
                member.setShortNum(cursor.getString(8));
                member.setOrgNum(cursor.getString(9));
                member.setPartName(cursor.getString(10));
                member.setEmail(cursor.getString(11));
                member.setDuty(cursor.getString(12));
                // 12 is the index of the last fixed column read above.
                getLastColoum(member, cursor, 12, false);
                
                if (!visible(member))
                {
                    continue;
                }
                
                // corpId, roleAuth and visitAuth are not among the fixed columns, so they hold
                // only what getLastColoum set.
                int rule = LoginUtil.getRuleInfo(member.getCorpId(), member.getRoleAuth(), member.getVisitAuth(), member);
                if (rule != 0)
                {
                    continue;
                }
                
                groupDetailList.add(member);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return groupDetailList;
    }
    
    /**
     * If the table has several rows, the last row read wins. It returns an empty string when the
     * table is empty or the query fails.
     */
    public String getMaxId(Context context)
    {
        String maxId = "";
        String sql = "SELECT maxId from increment_id";
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                maxId = cursor.getString(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return maxId;
    }
    
    /**
     * Unlike the unactivated variant, no activation, visibility or rule filter is applied. All
     * matching rows are returned in sort order.
     */
    public List<WeixinInfo> getGroupAllMemberByIds(List<String> ids)
    {
        List<WeixinInfo> groupDetailList = new ArrayList<WeixinInfo>();
        if (ids == null || ids.isEmpty())
        {
            return groupDetailList;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids)
        {
            if (StringUtils.isEmpty(id))
            {
                continue;
            }
            
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            DatabaseUtils.appendEscapedSQLString(sb, id);
        }
        
        String sql = "SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.spell,m.firstSpell,m.shortNum,m.orgNum,m.partName,m.email,m.roleAuth,m.visitAuth,m.activation,m.corpId  from member_info m where m.id in("
                + sb.toString() + ") order by sort";
        Cursor cursor = null;
        
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                WeixinInfo member = new WeixinInfo();
                member.setType(1);
                member.setId(cursor.getString(0));
                member.setMemberName(cursor.getString(1));
                member.setAvatar(cursor.getString(2));
                member.setTelNum(cursor.getString(3));
                member.setJobNum(cursor.getString(4));
                member.setSpell(cursor.getString(5));
                member.setFirstSpell(cursor.getString(6));
                member.setShortNum(cursor.getString(7));
                member.setOrgNum(cursor.getString(8));
                member.setPartName(cursor.getString(9));
                member.setEmail(cursor.getString(10));
                // roleAuth and visitAuth are read as ints. A null column gives 0 through getInt.
                member.setRoleAuth(cursor.getInt(11));
                member.setVisitAuth(cursor.getInt(12));
                member.setActivation(cursor.getString(13));
                member.setCorpId(cursor.getString(14));
                groupDetailList.add(member);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return groupDetailList;
    }
    
    /**
     * Same as getGroupAllMemberByIds, except the logged-in member is excluded from the ids. If
     * that member was the only id, the IN list is empty and the result is empty.
     */
    public List<WeixinInfo> getGroupMemberByIds(List<String> ids)
    {
        List<WeixinInfo> groupDetailList = new ArrayList<WeixinInfo>();
        if (ids == null || ids.isEmpty())
        {
            return groupDetailList;
        }
        String mymemberid = LoginUtil.getMemberID();
        StringBuilder sb = new StringBuilder();
        for (String id : ids)
        {
            if (StringUtils.isEmpty(id))
            {
                continue;
            }
            
            if (id.equals(mymemberid))
            {
                continue;
            }
            
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            DatabaseUtils.appendEscapedSQLString(sb, id);
        }
        
        String sql = "SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.spell,m.firstSpell,m.shortNum,m.orgNum,m.partName,m.email,m.roleAuth,m.visitAuth,m.activation,m.corpId  from member_info m where m.id in("
                + sb.toString() + ") order by sort";
        Cursor cursor = null;
        
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                WeixinInfo member = new WeixinInfo();
                member.setType(1);
                member.setId(cursor.getString(0));
                member.setMemberName(cursor.getString(1));
                member.setAvatar(cursor.getString(2));
                member.setTelNum(cursor.getString(3));
                member.setJobNum(cursor.getString(4));
                member.setSpell(cursor.getString(5));
                member.setFirstSpell(cursor.getString(6));
                member.setShortNum(cursor.getString(7));
                member.setOrgNum(cursor.getString(8));
                member.setPartName(cursor.getString(9));
                member.setEmail(cursor.getString(10));
                member.setRoleAuth(cursor.getInt(11));
                member.setVisitAuth(cursor.getInt(12));
                member.setActivation(cursor.getString(13));
                member.setCorpId(cursor.getString(14));
                groupDetailList.add(member);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return groupDetailList;
    }
    
    /**
     * Fills only id and orgNum and does not set the type. Rows come from the view in no set order.
     */
    public List<WeixinInfo> getMemberByIds(List<String> ids)
    {
        List<WeixinInfo> groupDetailList = new ArrayList<WeixinInfo>();
        if (ids == null || ids.isEmpty())
        {
            return groupDetailList;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids)
        {
            if (StringUtils.isEmpty(id))
            {
                continue;
            }
            
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            DatabaseUtils.appendEscapedSQLString(sb, id);
        }
        
        String sql = "SELECT m.id,m.orgNum from VIEW_MEMBER_ENTERPRISE m where m.id in(" + sb.toString() + ")";
        
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                WeixinInfo member = new WeixinInfo();
                member.setId(cursor.getString(0));
                member.setOrgNum(cursor.getString(1));
                groupDetailList.add(member);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return groupDetailList;
    }
    
    /**
     * Returns an empty string if the department is missing or the read fails.
     */
    public String getDeptNameById(String deptId)
    {
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            String enterpriseTable = newCheckEnterpriseInfo(null);
            String sql = "SELECT partName" + enterpriseTable + " FROM enterprise_info where id=? order by sort";
            
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[] {deptId});
            if (cursor.moveToFirst())
            {
                // Index 1 is the first column after partName, so it comes from the fragment
                // newCheckEnterpriseInfo returns. If that fragment adds no column, this read fails
                // and the catch returns an empty string.
                return cursor.getString(1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return "";
    }
    
    /**
     * If several members share the number, only the first row's partFullName is returned.
     */
    public String getMemberDeptByNum(String telNum)
    {
        String sql = "SELECT partFullName from VIEW_MEMBER_ENTERPRISE where telNum=?";
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[] {telNum});
            String partName = "";
            if (cursor.moveToFirst())
            {
                partName = cursor.getString(0);
            }
            // Returning inside try still runs the finally block, so the cursor is closed on every
            // path.
            return partName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return "";
    }
    
    /**
     * The first match wins when a number appears more than once. An empty string means no match or
     * a failed query.
     */
    public String getMemberIDByNum(String phoneNum)
    {
        String sql = "SELECT id from VIEW_MEMBER_ENTERPRISE where telNum=?";
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[] {phoneNum});
            String id = "";
            if (cursor.moveToFirst())
            {
                id = cursor.getString(0);
            }
            return id;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return "";
    }
    
    /**
     * Limits the match to the logged-in member's corporation. The same number may appear under
     * other corpIds.
     */
    public String getMemberIdByCorpPhoneNum(String phoneNum)
    {
        String sql = "select id from member_info where telNum = ? and corpId = ?";
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            String corpId = LoginUtil.getCorpID();
            // Without a corp id no query is run, and finally then receives a null cursor.
            if (!StringUtils.isNotEmpty(corpId))
            {
                return "";
            }
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[] {phoneNum, corpId});
            String id = "";
            if (cursor.moveToFirst())
            {
                id = cursor.getString(0);
            }
            
            return id;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return "";
    }
    
    public String getMemberAvatar(String id)
    {
        String sql = "select avatar from member_info where id = ?";
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[] {id});
            String avatar = "";
            if (cursor.moveToFirst())
            {
                avatar = cursor.getString(0);
            }
            
            return avatar;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return "";
    }
    
    /**
     * Returns null for an empty id. It returns "{}" when no member row exists, and whatever was
     * put so far if the read fails.
     */
    public String getInfoByUserID(String userID)
    {
        if (TextUtils.isEmpty(userID))
        {
            return null;
        }
        
        // The department list is fetched before the member query. So deptTree lists these ids
        // whenever a member row exists.
        List<String> list = getAllDeptbyMemberID(userID);
        JSONObject jobj = new JSONObject();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.telNum, m.partName, m.memberName, m.shortNum, m.email, m.jobNum from  member_info m where m.id =?");
        
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), new String[] {userID});
            // If several rows match, each one overwrites the keys of the previous one. A null
            // column removes its key from the JSON rather than storing a null.
            while (cursor.moveToNext())
            {
                jobj.put("telNum", cursor.getString(0));
                jobj.put("partName", cursor.getString(1));
                jobj.put("name", cursor.getString(2));
                jobj.put("shortNum", cursor.getString(3));
                jobj.put("email", cursor.getString(4));
                jobj.put("jobNum", cursor.getString(5));
                
                JSONArray jarray = new JSONArray();
                for (String deptID : list)
                {
                    jarray.put(deptID);
                }
                jobj.put("deptTree", jarray);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeDB(cursor, dbInstance);
        }
        return jobj.toString();
    }
}
