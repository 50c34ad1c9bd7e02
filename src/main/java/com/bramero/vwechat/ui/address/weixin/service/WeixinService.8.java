package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.model.RoleAuthModel;
import com.bramero.vwechat.ui.address.db.IProgressUpdate;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.DeptItem;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

@NotProguard
public class WeixinService {
    Context ctx;

    public WeixinService(Context ctx) {
        this.ctx = ctx;
    }

    public List<WeixinInfo> getWeixinInfoBySearchDept(String key, String orgNums) {
        List<WeixinInfo> weixininfos = new ArrayList();
        Cursor cursor = null;
        String cSql;
        try {
            List<String> args = new ArrayList<>();
            cSql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.sort" + newCheckColoum(true, false);
            cSql = cSql + " from member_info m where 1 = 1";
            if (key != null && !"".equals(key)) {
                key = key.trim();
                cSql = cSql + "  and ( m.telNum like ? or m.memberName like ? or m.jobNum like ? or m.spell like ? or m.firstSpell like ? or m.shortNum like ?)";
                String pattern = "%" + key + "%";
                for (int i = 0; i < 6; i++) {
                    args.add(pattern);
                }
            }
            cSql = cSql + " and m.orgNum in (" + orgNums + ") order by m.sort limit 100";
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(cSql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                WeixinInfo weixininfo = new WeixinInfo();
                weixininfo.setId(cursor.getString(0));
                weixininfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                weixininfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                weixininfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixininfo.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                weixininfo.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                weixininfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
                weixininfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixininfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixininfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                weixininfo.setParentId(cursor.getString(10));
                weixininfo.setOrgNum(cursor.getString(10));
                weixininfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
                weixininfo.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                weixininfo.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
                weixininfo.setSort(cursor.getInt(15));
                weixininfo.setType(1);

                getLastColoum(weixininfo, cursor, 15, false);

                if (visible(weixininfo)) {
                    if (weixininfo.getTelNum().equals(LoginUtil.getLN())) {
                        weixininfos.add(weixininfo);
                        continue;
                    }
                    int type = LoginUtil.getRuleInfo(weixininfo.getCorpId(), weixininfo.getRoleAuth(), weixininfo.getVisitAuth(), weixininfo);
                    if (0 == type) {
                        weixininfos.add(weixininfo);
                    } else if (1 == type) {
                        if (weixininfo.getMemberName().contains(key) ||
                                weixininfo.getJobNum().contains(key) ||
                                weixininfo.getShortNum().contains(key) ||
                                weixininfo.getSpell().contains(key) ||
                                weixininfo.getFirstSpell().contains(key))
                            weixininfos.add(weixininfo);
                    } else if (2 == type) {
                        if (weixininfo.getMemberName().contains(key) ||
                                weixininfo.getSpell().contains(key) ||
                                weixininfo.getFirstSpell().contains(key))
                            weixininfos.add(weixininfo);
                    } else {
                        if (weixininfo.getId().equals(LoginUtil.getMemberID()))
                            weixininfos.add(weixininfo);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return weixininfos;
    }

    public List<WeixinInfo> getWeixinInfoByT9(String key) {
        List<WeixinInfo> weixininfos = new ArrayList();
        if (key.length() < 2) {
            return weixininfos;
        }
        Cursor cursor = null;
        String cSql = "";
        try {
            String[] args;
            cSql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.T9ALL,m.T9FIRST" + newCheckColoum(true, false);
            cSql = cSql + " from member_info m where 1 = 1";
            if (key.startsWith("1")) {
                cSql = cSql + " and m.telNum like ?";
                args = new String[]{key + "%"};
            } else {
                cSql = cSql + " and (T9FIRST LIKE ? AND T9ALL LIKE ?) or T9FIRST LIKE ?";
                args = new String[]{"%" + key.charAt(0) + "%", "%" + key + "%", "%" + key + "%"};
            }
            cSql = cSql + " and m.orgNum <>0 order by m.sort limit 100";
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(cSql, args);
            while (cursor.moveToNext()) {
                WeixinInfo weixininfo = new WeixinInfo();
                weixininfo.setId(cursor.getString(0));
                weixininfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                weixininfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                weixininfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixininfo.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                weixininfo.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                weixininfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
                weixininfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixininfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixininfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                weixininfo.setParentId(cursor.getString(10));
                weixininfo.setOrgNum(cursor.getString(10));
                weixininfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
                weixininfo.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                weixininfo.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
                weixininfo.setReserveField1(StringUtils.defaultIfEmpty(cursor.getString(15)));
                weixininfo.setReserveField2(StringUtils.defaultIfEmpty(cursor.getString(16)));
                weixininfo.setType(1);

                getLastColoum(weixininfo, cursor, 16, false);

                if (visible(weixininfo)) {
                    if (weixininfo.getTelNum().equals(LoginUtil.getLN())) {
                        weixininfos.add(getT9WeixinInfo(weixininfo, key));
                        continue;
                    }
                    int type = LoginUtil.getRuleInfo(weixininfo.getCorpId(), weixininfo.getRoleAuth(), weixininfo.getVisitAuth(), weixininfo);
                    if (0 == type) {
                        weixininfos.add(getT9WeixinInfo(weixininfo, key));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return weixininfos;
    }

    public String getWeixinMenberNameByID(String id, Context c) {
        WeixinInfo weixininfo = getMemberInfo(id, c);
        return weixininfo != null ? weixininfo.getMemberName() : "";
    }

    public String getWeixinMenberTelByID(String id) {
        Cursor cursor = null;
        WeixinInfo weixininfo = null;
        try {
            StringBuilder cSql = new StringBuilder();
            cSql.append("SELECT m.id,m.telNum,m.memberName");
            cSql.append(" from VIEW_MEMBER_ENTERPRISE m where m.id=?");
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(cSql.toString(), new String[]{id});
            if (cursor.moveToFirst()) {
                weixininfo = new WeixinInfo();
                weixininfo.setId(cursor.getString(0));
                weixininfo.setTelNum(cursor.getString(1));
                weixininfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                weixininfo.setType(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return weixininfo != null ? weixininfo.getTelNum() : "";
    }

    public String getmemberIDByPhone(String number) {
        Cursor cursor = null;
        try {
            String cSql = "SELECT m.id" + newCheckEnterpriseInfo(null) + " FROM member_info where m.telNum=? order by sort";

            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(cSql, new String[]{number});
            if (cursor.moveToFirst()) {
                return cursor.getString(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return null;
    }

    public synchronized void inOrUpMemberInfoByValueDel(IProgressUpdate up, List<String> vs, String corpId) throws Exception {
        StringBuffer buffer = new StringBuffer("INSERT OR REPLACE INTO member_info(");
        buffer.append("id,orgNum,partName,telNum,memberName,");
        buffer.append("shortNum,spell,firstSpell,activation,duty,");
        buffer.append("sex,email,jobNum,avatar,clique,sort,");
        buffer.append("reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,");
        buffer.append("roleAuth,visitAuth,corpId,actTime,T9ALL,T9FIRST");
        buffer.append(")VALUES");

        this.execInset(buffer.toString(), vs, corpId, "member_info", up);
        Log.e("5003", "5003：success)" + buffer);
        VWeChatApplication.getInstance().avatarMap.clear();
    }

    public void inOrUpOrgInfoDel(IProgressUpdate up, List<String> vs, String corpId) throws Exception {
        StringBuffer buffer = new StringBuffer("INSERT OR REPLACE INTO enterprise_info(");
        buffer.append("id,orgNum,partName,partFullName,");
        buffer.append("actTime,corpId,sort,personNum");
        buffer.append(")VALUES");
        this.execInset(buffer.toString(), vs, corpId, "enterprise_info", up);
        Log.e("5002", "5002：success)" + buffer);
    }

    public ArrayList<DeptItem> queryCorpByTemp(String highlight, String deptId) {
        String cSql;
        String[] args;
        if (Nulls.isEmpty(deptId)) {
            cSql = "SELECT id,orgNum,partName,corpId FROM enterprise_info WHERE partName like ? order by sort";
            args = new String[]{"%" + highlight + "%"};
        } else {
            // Fall back to the given id when the department has no corpId
            String corpId = getDeptById(deptId, false).getCorpId();
            cSql = "SELECT id,orgNum,partName,corpId FROM enterprise_info WHERE corpId = ? and partName like ? order by sort";
            args = new String[]{!Nulls.isEmpty(corpId) ? corpId : deptId, "%" + highlight + "%"};
        }
        ArrayList<DeptItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(cSql, args);
            while (cursor.moveToNext()) {
                WeixinInfo weixininfo = new WeixinInfo();
                weixininfo.setId(cursor.getString(0));
                weixininfo.setParentId(cursor.getString(1));
                weixininfo.setType(0);
                weixininfo.setMemberName(cursor.getString(2));
                weixininfo.setCorpId(cursor.getString(3));
                DeptItem item = new DeptItem(weixininfo);
                item.highlight = highlight;
                items.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    private void execInset(String buffer, List<String> vs, String corpId, String tableName, IProgressUpdate up) {
        SQLiteDatabase database = VWeChatApplication.getInstance().getSqliteInstance();
        try {
            database.beginTransaction();
            if (StringUtils.isNotEmpty(corpId) && !"0".equals(corpId)) {
                database.execSQL("delete from " + tableName + " where corpId = ?", new Object[]{corpId});
            }
            StringBuffer qureyBuffer = null;
            for (int i = 0; i < vs.size(); i++) {
                if ((qureyBuffer != null) && (i % 500 == 0)) {
                    database.execSQL(qureyBuffer.toString());
                    qureyBuffer = null;
                }
                if (qureyBuffer == null) {
                    qureyBuffer = new StringBuffer(buffer);
                } else {
                    qureyBuffer.append(",");
                }
                qureyBuffer.append("(");
                qureyBuffer.append((String) vs.get(i));
                if (tableName.equals("member_info")) {
                    String spell = ((String) vs.get(i)).split(",")[6].replace("'", "");
                    String firstSpell = ((String) vs.get(i)).split(",")[7].replace("'", "");
                    if (StringUtils.isNotEmpty(spell) && StringUtils.isNotEmpty(firstSpell)) {
                        qureyBuffer.append(",'" + CommonReq.getInstance(ctx).getT9String(spell.toCharArray()) + "'");
                        qureyBuffer.append(",'" + CommonReq.getInstance(ctx).getT9String(firstSpell.toCharArray()) + "'");
                    }
                }
                qureyBuffer.append(")");
                if ((i > 0) && (i % 5000 == 0)) {
                    up.onProgressForward();
                }
            }
            if (qureyBuffer != null) {
                database.execSQL(qureyBuffer.toString());
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            up.onFailed(512);
        } finally {
            if (database != null) {
                database.endTransaction();
                closeDB(null, database);
            }
            up.onProgressForward();
        }
    }

    public synchronized void updateReceive4ById(List<String> dels) {
        SQLiteDatabase database = null;
        try {
            database = VWeChatApplication.getInstance().getSqliteInstance();
            database.beginTransaction();
            if (dels != null) {
                for (int i = 0; i < dels.size(); i++) {
                    String sql = "update member_info set activation= '1' where id = ?";
                    database.execSQL(sql, new Object[]{(String) dels.get(i)});
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                closeDB(null, database);
            }
        }
    }

    public synchronized Boolean updateWeixinPicByID(String id, String pic, Context c) {
        Cursor cursor = null;
        if (("null".equals(pic)) || (pic == null)) {
            pic = "";
        }
        Boolean isReplace = Boolean.valueOf(false);
        try {
            SQLiteDatabase database = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = database.rawQuery("SELECT m.avatar from member_info m where m.id= ?", new String[]{id});
            while (cursor.moveToNext()) {
                if (!pic.equals(cursor.getString(0))) {
                    isReplace = Boolean.valueOf(true);
                }
            }
            if (isReplace.booleanValue()) {
                String sql = "update member_info set avatar=? where id=?";
                database.execSQL(sql, new Object[]{pic, id});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        LoginUtil.putUserAvatar(id, pic);
        return isReplace;
    }

    public boolean visible(WeixinInfo weixininfo) {
        if (LoginUtil.getLN().equals(weixininfo.getTelNum())) {
            return true;
        }
        int roleType = RoleAuthModel.getInstance().getRoleType(weixininfo.getCorpId());
        if (LoginUtil.checkSuperRoot() && weixininfo.getVisitAuth() != 2) {
            return true;
        }
        if (roleType == 0) {
            return weixininfo.getRoleAuth() != 3;
        }
        if (roleType == 3) {
            return !(weixininfo.getRoleAuth() == 3 && weixininfo.getVisitAuth() == 2
                    && !LoginUtil.getLN().equals(weixininfo.getTelNum()));
        }
        return !(weixininfo.getRoleAuth() == 3 && weixininfo.getVisitAuth() == 2);
    }

}
