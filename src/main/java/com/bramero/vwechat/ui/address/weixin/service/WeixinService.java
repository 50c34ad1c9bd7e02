package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.NewFieldUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.ToPinYin;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/*
 * Reads and writes the member, department and enterprise tables of the address book.
 */
@NotProguard
public class WeixinService {
	Context ctx;

	public WeixinService() {}

	private String newCheckEnterpriseInfo(Context context) {
		String enterpriseColoum = "";
		if(NewFieldUtil.hasField("FIELD2")){
			enterpriseColoum += ",personNum";
		}
		return enterpriseColoum;
	}

	/**
	 * With hasbieming the columns carry the "m." alias. The order roleAuth, visitAuth,
	 * partFullName must match the offsets read in getLastColoum.
	 */
	private String newCheckColoum(boolean hasbieming,boolean hasArchiveMsg) {
			String newColoum = "";
			if (hasbieming) {
				newColoum += ",m.roleAuth,m.visitAuth";
				if(hasArchiveMsg){
					newColoum += ",m.partFullName";
				}
			} else {
				newColoum += ",roleAuth,visitAuth";
				if(hasArchiveMsg){
					newColoum += ",partFullName";
				}
			}
		return newColoum;
	}

	/**
	 * index is the cursor position just before the columns added by newCheckColoum.
	 */
	private void getLastColoum(WeixinInfo info, Cursor cursor, int index,
							   boolean hasArchiveMsg) {
			int secondNum = index;
				info.setRoleAuth(cursor.getInt(secondNum + 1));
				info.setVisitAuth(cursor.getInt(secondNum + 2));
				if(hasArchiveMsg){
					info.setPartFullName(StringUtils.defaultIfEmpty(cursor.getString(secondNum + 3)));
				}
	}

	/**
	 * Reads the ",personNum" column added by newCheckEnterpriseInfo. If it is absent, the failure
	 * is swallowed and personNum stays unset.
	 */
	private void getLastEnterpriseInfo(WeixinInfo info, Cursor cursor, int index) {
		int secondNum = index;
		try {
			info.setPersonNum(StringUtils.defaultIfEmpty(cursor.getString(secondNum + 1)));
		} catch (Exception e) {
		}
	}

	private String getFirstLetterFromChinese(String hanStr){
		return "";
	}

	/**
	 * Units are chosen by the number of seconds. Example: 90 gives "1分钟前" and 7200 gives "2小时前".
	 * Values from 3600*60 = 216000 upward are divided by 216000, so 100000 gives "27小时前".
	 */
	private String getTimeLimit(long i){
		String result = "";
		if(i<60){
			result = i+"秒前";
		}else if(60<=i&&i<3600){
			result = i/60+"分钟前";
		}else if(3600<=i&&i<3600*60){
			result = i/3600+"小时前";
		}else{
			result = i/(3600*60)+"天前";
		}
		return  result;
	}

	/**
	 * Joins the rows into multi-row INSERT statements of at most 500 tuples each, all in one
	 * transaction. str is the statement head and each list entry is the inside of one "(...)"
	 * tuple. Example: 1200 entries give statements of 500, 500 and 200 rows. Any failure is only
	 * printed, and the transaction ends without being marked successful.
	 */
	private void execInset(String str, List<String> list) {
		Log.e("T9输入法", "开始T9维护全量");
		SQLiteDatabase db =  VWeChatApplication.getInstance().getSqliteInstance();
		try{
			db.beginTransaction();
			StringBuffer buffer = null;
			for(int i=0;i<list.size(); i++) {
				// 每500条执行一次批量插入
				if(buffer != null && i % 500 == 0) {
					db.execSQL(buffer.toString());
					buffer = null;
				}
				if(buffer == null) {
					buffer = new StringBuffer(str);
				} else {
					buffer.append(",");
				}
				buffer.append("(");
				buffer.append(list.get(i));
				buffer.append(")");
			}

			if(buffer != null) {
				db.execSQL(buffer.toString());
			}
			db.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(db != null){
				db.endTransaction();
				this.closeDB(null, db);
				Log.e("T9输入法", "结束T9维护全量");
			}

		}

	}

	/**
	 * Sets reserveField3 to the match positions of p joined by "-". A match in reserveField2 only
	 * gives pinyin start offsets in spell. Example: pinyin "ab" then "cde" with spell "abcde"
	 * gives "0-2". A match in reserveField1 gives the raw indices, e.g. start 2 and length 3 give
	 * "2-3-4".
	 */
	private WeixinInfo getT9WeixinInfo(WeixinInfo t9Weixin, String p){
		try {
			if(t9Weixin.getReserveField2().contains(p) && !t9Weixin.getReserveField1().contains(p)) {
				int start = t9Weixin.getReserveField2().indexOf(p);
				int end = start + p.length();
				String r = "";
				String addN = "",tmp = "";
				int o = 0;
				for(int i=start; i<end; i++) {
					// Spaces are stripped so the indices line up with reserveField2. An index past
					// the name ends in the swallowed catch, and reserveField3 keeps its old value.
					char c = t9Weixin.getMemberName().replace(" ", "").toCharArray()[i];
					String s = ToPinYin.getPinYin(String.valueOf(c));
					if(i == start) {
						o = t9Weixin.getSpell().indexOf(s);
					}else {
						o += tmp.length();
					}
					addN += o+"-";
					tmp = s;
				}
				if(addN.endsWith("-")) {
					addN = addN.substring(0, addN.lastIndexOf('-'));//移除最后一个字符'-'
				}
				r += addN;
				t9Weixin.setReserveField3(r);
			}else if(t9Weixin.getReserveField1().contains(p)) {
				String r = "";
				int start = t9Weixin.getReserveField1().indexOf(p);
				int end = start + p.length();
				for(int i=start; i<end; i++) {
					String addN = i+"-";
					r += addN;
				}
				if(r.endsWith("-")) {
					r = r.substring(0, r.lastIndexOf('-'));//移除最后一个字符'-'
				}
				t9Weixin.setReserveField3(r);
			}
		} catch (Throwable e1) {

		}
		return t9Weixin;
	}

	public boolean checkColumnExist(Context context,String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try{
			SQLiteDatabase database = VWeChatApplication.getInstance().getSqliteInstance();
			// LIMIT 0 returns no rows, but the cursor still lists the column names. Any error,
			// such as a missing table, yields false.
			String sql = "SELECT * FROM " + tableName + " LIMIT 0";
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				result = cursor.getColumnIndex(columnName) != -1;
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			this.closeDB(cursor,null);
		}

		return result;
	}

	public String SelectMember(){
		ACache aCache = ACache.get(ctx);
		String actTime = "";
		Cursor member_cursor = null;
		try {
			// On an empty table max() returns one NULL row, which is turned into "" below before
			// caching.
			String sql = "SELECT max(actTime) as actTime FROM member_info LIMIT 1";
			member_cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
			if (member_cursor.moveToFirst()) {
				actTime = member_cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			this.closeDB(member_cursor,null);
		}
		if(TextUtils.isEmpty(actTime)) {
			actTime = "";
		}
		aCache.put(URLConnect.getSqliteName(ctx)+"_m", actTime);
		return actTime;
	}

	/**
	 * 清除除给定corpId外所有实体的通讯录信息
	 */
	public void clearAddressBook(String... corpIds) {
        SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
        StringBuffer w = new StringBuffer();
        Object[] args = new Object[0];
        // With null or no corpIds no WHERE clause is added, and both tables are emptied
        // completely.
        if(corpIds != null && corpIds.length > 0) {
            w.append(" where corpId not in (");
            for(int i=0; i<corpIds.length; i++) {
                if(i > 0) {
                    w.append(",");
                }
                w.append("?");
            }
            w.append(")");
            args = corpIds;
        }
        db.execSQL("delete from member_info" + w, args);
        db.execSQL("delete from enterprise_info" + w, args);
    }

	public int countLevelDept(String memberID) {
		int result = 0;
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		// rawQuery sits outside the try, so a query error reaches the caller.
		String sql = "select id from enterprise_info a,(select orgNum from VIEW_MEMBER_ENTERPRISE where id = ?)b where a.orgNum = b.orgNum";
		Cursor cursor = db.rawQuery(sql, new String[]{memberID});
		try{
			result = cursor.getCount();
		}catch (Exception e){

		}finally {
			this.closeDB(cursor,null);
		}

		return result;
	}

	public Map<String, Integer> countORGPerson(String corpId) {
		Map<String, Integer> map = new HashMap<>();
		// Seeds each department of corpId with its direct member count, then pushes that count to
		// every ancestor. Summing per id gives totals including sub-departments. Example: A has 2
		// members and its child B has 3, so A=5 and B=3.
		String sql = "WITH RECURSIVE CT(id,orgNum,persons) AS( SELECT a.id,a.orgNum,count(b.id) as persons " +
				"from enterprise_info a LEFT JOIN member_info b on a.id = b.orgNum " +
				"where a.corpId = ? group by a.id " +
				"union all " +
				"SELECT d.id,d.orgNum,c.persons from CT c inner join enterprise_info d on d.id = c.orgNum" +
				")" +
				"SELECT id,sum(persons) FROM CT group by id";
		Cursor cursor = null;
		try{
			SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sql, new String[]{corpId});
			while(cursor.moveToNext()) {
				map.put(cursor.getString(0), cursor.getInt(1));
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			this.closeDB(cursor,null);
		}

		return map;
	}

	/**
	 * Updates the saved login list and sends the 1011 broadcast before the transaction starts. A
	 * later failure rolls back only the table deletes.
	 */
	public void delAboutInfo(String memberID, String corpID) {// 删除通讯录
		CopyOnWriteArrayList<EnterpriseInfo> enterPriseInfoList = new CopyOnWriteArrayList<EnterpriseInfo>();
		enterPriseInfoList.addAll(LoginUtil.parseEnterpriseInfo(null));
		// CopyOnWriteArrayList lets entries be removed while this loop iterates over a snapshot.
		for(EnterpriseInfo enterPriseInfo:enterPriseInfoList){
			if(enterPriseInfo.getMemberID().equals(memberID)){// 自己的公司
				enterPriseInfoList.remove(enterPriseInfo);// 移除本公司里的自己
			}
		}
		SQLiteDatabase mInstance = null;
		try {
				LoginUtil.parseEnterpriseInfo(JSON.parseArray(JSON.toJSONString(enterPriseInfoList)));// 修改登录信息
				Intent intent1 = new Intent("com.bramero.vwechat.V1");
				intent1.putExtra("type", 1011);
				LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).d(intent1);
                mInstance = VWeChatApplication.getInstance().getSqliteInstance();
                mInstance.beginTransaction();// 开启事务
                mInstance.execSQL("DELETE FROM member_info WHERE id = ?",
						new Object[]{memberID});// 删除自己在通讯录中的信息
				VWeChatApplication.getInstance().avatarMap.remove(memberID);// 删除自己头像信息
				boolean del = false;// 是否删除本公司信息
				// Runs after this member's row is deleted. A count of 0 means the logged-in number
				// has no other row in corpID, so the whole company is removed.
				String sql2 = "SELECT count(*) FROM member_info where telNum = ? and corpId = ?";
				Cursor myCorp = mInstance.rawQuery(sql2, new String[]{LoginUtil.getLN(), corpID});
				if(myCorp.moveToFirst()){
					// 另外一个部门也在本公司中时不删除
					del = myCorp.getInt(0) == 0;
				}
			 	if(del){
					mInstance.execSQL("DELETE FROM member_info WHERE corpId = ?",
							new Object[]{corpID});// 删除自己在通讯录中的本公司其它信息
					mInstance.execSQL("DELETE FROM enterprise_info WHERE corpId = ?",
							new Object[]{corpID});// 删除本公司信息
			 	}else {
					// 删除自己在通讯录
					mInstance.execSQL("DELETE FROM member_info WHERE id = ?",
							new Object[]{memberID});
				}

			mInstance.setTransactionSuccessful();// 设置提交事务标志
			this.closeDB(null, mInstance);
			VWeChatApplication.getInstance().setSqliteInstance();
			VWeChatApplication.getApplication().sendBroadcast(new Intent("com.bramero.WeixinAddressActivity"));
		} catch (Exception e) {
		} finally {
			if (null != mInstance) {
				mInstance.endTransaction();// 设置结束事务标志
			}
		}
	}

	public void delEnterPrise(List<String> depIds) {
		SQLiteDatabase db;
		db = VWeChatApplication.getInstance().getSqliteInstance();
		db.beginTransaction();
		// All deletes are committed together by the one transaction.
		for(String depID:depIds){
			db.execSQL("DELETE FROM enterprise_info WHERE id = ?",
					new Object[]{depID});
		}
		try{
			db.setTransactionSuccessful();// 设置提交事务标志
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			db.endTransaction();// 设置结束事务标志
			this.closeDB(null, db);

		}

	}

	public void delMember(List<String> memberIds) throws Exception {
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		db.beginTransaction();
		for(String memberID:memberIds){
			db.execSQL("DELETE FROM member_info WHERE id = ?",
					new Object[]{memberID});// 删除自己在通讯录中的信息
			VWeChatApplication.getInstance().avatarMap.remove(memberID);// 删除自己头像信息
		}
		try{
			db.setTransactionSuccessful();// 设置提交事务标志
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			db.endTransaction();// 设置结束事务标志
			this.closeDB(null, db);

		}
	}

	public Map<String, String> getAllDepartInfo(){
		Map<String, String> departMap = new HashMap<String, String>();
		// Each department is seeded with its own name at level 1, and each child is extended as
		// "parent/child" one level deeper. GROUP BY with max(level) makes SQLite return the
		// partName of the deepest row, the fullest path. Example: B under A yields "A/B". Children
		// whose orgNum is 1 are not extended.
		String sql = "WITH RECURSIVE " +
				"cte (id, partName,level) AS (" +
				"SELECT a.id,CAST (a.partName AS TEXT) as partName,1 " +
				"FROM enterprise_info a " +
				"UNION ALL " +
				"SELECT " +
				"b.id, " +
				"CAST ( c.partName || '/' || b.partName AS TEXT) AS name," +
				"level + 1 " +
				"FROM " +
				"enterprise_info b " +
				"INNER JOIN cte c ON c.id = b.orgNum " +
				"WHERE b.orgNum <> 1" +
				") " +
				"SELECT id, partName, max(level) AS level FROM cte GROUP BY id";
		Cursor cursor = null;
		try{
			SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				departMap.put(cursor.getString(0), cursor.getString(1));
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			this.closeDB(cursor,null);
		}
		return departMap;
	}

	public List<BaseContactBean> getAllSuperDept(String departID){
		List<BaseContactBean> contactBeans = new ArrayList<>();
		// Climbs from departID up through orgNum and includes departID itself. Rows are ordered
		// from the top ancestor down, and id '1' is left out.
		String sql = "With RECURSIVE CT(id,partName,orgNum,level) AS( " +
				"SELECT id,partName,orgNum,0 as level from enterprise_info where id = ? " +
				" union all " +
				" SELECT d.id,d.partName,d.orgNum,level + 1 from CT c inner join enterprise_info d on d.id = c.orgNum " +
				") " +
				" SELECT id,partName from CT where id is not '1' order by level desc ";
		Cursor cursor = null;
		try{
			SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sql, new String[]{departID});
			while(cursor.moveToNext()){
				BaseContactBean contactBean = new ContactDeptBean();
				contactBean.setId(cursor.getString(0));
				contactBean.setName(cursor.getString(1));
				contactBeans.add(contactBean);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			this.closeDB(cursor,null);
		}

		return contactBeans;
	}

	public List<String> getAllDeptbyMemberID(String memberID){
		List<String> departList = new ArrayList<String>();
		// Starts from the member's row in the view. The second argument drops that row, so only
		// department names remain, top-down.
		String sql = "With RECURSIVE CT(id,partName,orgNum,level) AS( " +
				"SELECT id,partName,orgNum,0 as level from VIEW_MEMBER_ENTERPRISE where id = ? " +
				" union all " +
				" SELECT d.id,d.partName,d.orgNum,level + 1 from CT c inner join enterprise_info d on d.id = c.orgNum " +
				") " +
				" SELECT id,partName from CT where id is not '1' and id is not  ? order by level desc ";
		Cursor cursor = null;
		try{
			SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sql, new String[]{memberID,memberID});
			while(cursor.moveToNext()){
				departList.add(cursor.getString(1));
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			this.closeDB(cursor,null);
		}

		return departList;
	}

	public void getAllSubDeptIds(String deptId, Set<String> result) {
		List<String> subList = new ArrayList<>();
		String sql = "SELECT id FROM enterprise_info where orgNum=?";
		String arg = String.valueOf(deptId);
		// A null or empty deptId starts from every department of the logged-in corp. Ids are added
		// depth-first into result.
		if (Nulls.isNullOrEmpty(deptId)) {
			sql = "SELECT id FROM enterprise_info where corpId=?";
			arg = String.valueOf(LoginUtil.getCorpID());
		}
		Cursor subCursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[]{arg});
		while (subCursor.moveToNext()) {
			subList.add(subCursor.getString(0));
		}
		subCursor.close();
		if (subList.isEmpty()) {
			return;
		}
		result.addAll(subList);
		for (String string : subList) {
			getAllSubDeptIds(string, result);
		}
	}

	/**
	 * Only the cursor is closed; the db argument is never used, so the shared instance stays open.
	 */
	public void closeDB(Cursor cursor,SQLiteDatabase db){
		try{
			if(cursor != null){
				cursor.close();
			}
		}catch (Exception e){
		}
	}

	public void execSQL(String sql,Context context){
		try {
			SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
