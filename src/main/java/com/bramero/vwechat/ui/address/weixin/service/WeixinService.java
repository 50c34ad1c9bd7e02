/*
 * Serves as the query and sync layer over the local SQLCipher address book, where member_info rows
 * are people and enterprise_info rows are companies and departments linked into a tree through
 * orgNum. Read methods take the shared database from VWeChatApplication.getSqliteInstance(), run
 * SQL and map cursor rows into WeixinInfo or other beans by column position. closeDB closes only
 * the cursor, so the shared database stays open between calls. Member queries add roleAuth,
 * visitAuth and sometimes partFullName through newCheckColoum and read them back with
 * getLastColoum, and list and search methods then filter rows through visible() and
 * LoginUtil.getRuleInfo. Bulk sync writes go through the two execInset overloads, which send
 * pre-formatted value rows 500 to a statement inside one transaction; the five-argument one first
 * clears a corp's rows and appends the T9 columns that getWeixinInfoByT9 searches.
 */
package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.vwechat.contact.personaldetail.bean.PersonalOrgbean;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.managecompany.bean.HeadNameInfo;
import com.bramero.vwechat.model.RoleAuthModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.netty.util.NewFieldUtil;
import com.bramero.vwechat.ui.address.db.CorpAddressInfo;
import com.bramero.vwechat.ui.address.db.IProgressUpdate;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.MemberBasicModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.CommonContactItem;
import com.bramero.vwechat.ui.contact.DeptItem;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.ToPinYin;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.sqlcipher.database.SQLiteDatabase;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Reads and writes the member, department and enterprise tables of the address book.
 */
@NotProguard
public class WeixinService {
	/**
	 * Context used by SelectMember for the ACache lookup and by the five-argument execInset for
	 * CommonReq's T9 conversion. Only the WeixinService(Context) constructor sets it, so an
	 * instance built with the no-argument constructor carries null here.
	 */
	Context ctx;

	/**
	 * Leaves ctx null, so SelectMember and the member branch of the five-argument execInset pass a
	 * null Context on to ACache and CommonReq.
	 */
	public WeixinService() {}

	/**
	 * Returns the extra enterprise_info column text to splice into a SELECT: ',personNum' when
	 * NewFieldUtil reports FIELD2, otherwise an empty string. The context argument is not read.
	 * Callers pair it with getLastEnterpriseInfo, which reads that column one position past the
	 * last fixed one.
	 */
	private String newCheckEnterpriseInfo(Context context) {
		String enterpriseColoum = "";
		if(NewFieldUtil.isNewField("FIELD2")){
			enterpriseColoum += ",personNum";
		}
		return enterpriseColoum;
	}

	/**
	 * Builds the trailing member columns that getLastColoum reads back: roleAuth and visitAuth
	 * always, plus partFullName when hasArchiveMsg is true. hasbieming picks the 'm.' alias
	 * prefix, which must match how the caller's FROM clause names the member table. For example
	 * (true, true) yields ',m.roleAuth,m.visitAuth,m.partFullName', and (false, false) yields
	 * ',roleAuth,visitAuth'.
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
	 * Reads the columns added by newCheckColoum, counting from index, which must be the position
	 * of the last fixed column in the SELECT. With index 14, roleAuth comes from column 15,
	 * visitAuth from 16 and, when hasArchiveMsg is true, partFullName from 17. A wrong index
	 * shifts every value; there is no try here, so a failed read reaches the caller's catch.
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
	 * Reads personNum one position past index, the column newCheckEnterpriseInfo may append. Any
	 * failure of the read is caught and ignored, so personNum stays unset when FIELD2 is off and
	 * the column was never selected.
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
	 * Turns a number of seconds into a relative label by integer division. Worked values: 45 gives
	 * '45秒前', 150 gives '2分钟前', 7200 gives '2小时前', and anything from 216000 (3600*60) up is
	 * divided by 216000, so 432000 gives '2天前'.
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
	 * Writes pre-formatted value tuples into one table, grouping up to 500 tuples per multi-row
	 * INSERT and running all of them in a single transaction. str must be the 'INSERT ... VALUES'
	 * prefix and each list entry the text that goes inside one pair of parentheses. For 1,200
	 * entries, statements run when i reaches 500 and 1000, and the last 200 go out after the loop.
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
				// A null buffer means a new statement starts here, either at the first row or
				// right after a batch was flushed.
				if(buffer == null) {
					buffer = new StringBuffer(str);
				} else {
					buffer.append(",");
				}
				buffer.append("(");
				buffer.append(list.get(i));
				buffer.append(")");
			}

			// Flushes the final partial batch; with an empty list the buffer stays null and
			// nothing runs.
			if(buffer != null) {
				db.execSQL(buffer.toString());
			}
			// Reached only when every statement succeeded; if any execSQL throws, the catch skips
			// this, and endTransaction in finally rolls back the whole import.
			db.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(db != null){
				// Ends the transaction on both paths; closeDB gets no cursor and ignores the
				// database, so the shared connection stays open afterwards.
				db.endTransaction();
				this.closeDB(null, db);
				Log.e("T9输入法", "结束T9维护全量");
			}

		}

	}

	/**
	 * Fills reserveField3 with dash-separated positions to highlight for a T9 match of p. Callers
	 * put the full-spelling T9 string in reserveField1 and the initials T9 string in
	 * reserveField2. A match in reserveField1 wins; any Throwable, such as an index past the end
	 * of the name, is swallowed and leaves reserveField3 as it was.
	 */
	private WeixinInfo getT9WeixinInfo(WeixinInfo t9Weixin, String p){
		try {
			// Initials-only match: each matched digit stands for one character of the
			// space-stripped member name, so the positions are translated into offsets inside the
			// full spelling.
			if(t9Weixin.getReserveField2().contains(p) && !t9Weixin.getReserveField1().contains(p)) {
				int start = t9Weixin.getReserveField2().indexOf(p);
				int end = start + p.length();
				String r = "";
				String addN = "",tmp = "";
				int o = 0;
				// For each matched character, the first offset is where its pinyin occurs in spell
				// and each later offset adds the length of the previous pinyin. If the first
				// character's pinyin sits at offset 0 and has five letters, the second offset is
				// 5, so the result so far is '0-5'.
				for(int i=start; i<end; i++) {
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
				// Drops the trailing separator the loop leaves after the last offset.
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

	/**
	 * Reports whether columnName exists in tableName by reading the column names of an empty
	 * result (LIMIT 0), so no rows are fetched. Any failure, including a missing table, yields
	 * false. tableName is concatenated into the SQL, so it must be a known table name.
	 */
	public boolean checkColumnExist(Context context,String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try{
			SQLiteDatabase database = VWeChatApplication.getInstance().getSqliteInstance();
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

	/**
	 * Reads the newest member actTime, stores it in ACache under the SQLite name plus '_m', and
	 * returns it. An empty table or a failed query stores and returns an empty string. It needs
	 * ctx from the WeixinService(Context) constructor.
	 */
	public String SelectMember(){
		ACache aCache = ACache.get(ctx);
		String actTime = "";
		Cursor member_cursor = null;
		try {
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
		// max() over no rows yields one row holding NULL, which arrives as null and is turned into
		// an empty string before caching.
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
        // Deletes member and enterprise rows of every corp not listed. With no arguments or null,
        // the WHERE clause stays empty and both tables are cleared completely. With ids 'a' and
        // 'b' the clause becomes ' where corpId not in (?,?)', bound to those two ids through
        // args.
        SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
        StringBuffer w = new StringBuffer();
        Object[] args = new Object[0];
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

	/**
	 * Counts enterprise_info rows whose parent (orgNum) equals the member's orgNum in
	 * VIEW_MEMBER_ENTERPRISE, that is the direct sub-departments of the member's department. An
	 * unknown member gives 0. The rawQuery runs before the try, so its failure goes to the caller.
	 */
	public int countLevelDept(String memberID) {
		int result = 0;
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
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

	/**
	 * Returns, for each department id, the member count of that department plus all of its
	 * descendants.
	 */
	public Map<String, Integer> countORGPerson(String corpId) {
		Map<String, Integer> map = new HashMap<>();
		// The anchor counts direct members of each department of corpId, giving 0 through the LEFT
		// JOIN when there are none; the recursive part copies each count up to the parent row
		// (d.id = c.orgNum) and keeps climbing. Summing by id totals the subtree. Example:
		// department A with 3 members and its child B with 2 give B=2 and A=5, and A's parent also
		// receives both 3 and 2.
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
	 * Removes the logged-in member from one company. It drops the member from the cached
	 * enterprise list, broadcasts type 1011, then deletes local rows in a transaction. If no other
	 * member_info row in corpID has the login phone number, all of that company's members and
	 * departments are deleted; otherwise only this member row is. Failures are swallowed with no
	 * log.
	 */
	public void delAboutInfo(String memberID, String corpID) {// 删除通讯录
		// A CopyOnWriteArrayList lets the loop below remove entries while iterating, because its
		// iterator walks a snapshot of the list.
		CopyOnWriteArrayList<EnterpriseInfo> enterPriseInfoList = new CopyOnWriteArrayList<EnterpriseInfo>();
		enterPriseInfoList.addAll(LoginUtil.parseEnterpriseInfo(null));
		for(EnterpriseInfo enterPriseInfo:enterPriseInfoList){
			if(enterPriseInfo.getMemberID().equals(memberID)){// 自己的公司
				enterPriseInfoList.remove(enterPriseInfo);// 移除本公司里的自己
			}
		}
		SQLiteDatabase mInstance = null;
		try {
				// Writes the filtered list back through LoginUtil.parseEnterpriseInfo after a JSON
				// round trip, then notifies local listeners with type 1011.
				LoginUtil.parseEnterpriseInfo(JSON.parseArray(JSON.toJSONString(enterPriseInfoList)));// 修改登录信息
				Intent intent1 = new Intent("com.bramero.vwechat.V1");
				intent1.putExtra("type", 1011);
				LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent1);
                mInstance = VWeChatApplication.getInstance().getSqliteInstance();
                mInstance.beginTransaction();// 开启事务
                // The member row is deleted first, so the count below only sees other rows with
                // the login phone in this company.
                mInstance.execSQL("DELETE FROM member_info WHERE id = ?",
						new Object[]{memberID});// 删除自己在通讯录中的信息
				VWeChatApplication.getInstance().avatarMap.remove(memberID);// 删除自己头像信息
				boolean del = false;// 是否删除本公司信息
				String sql2 = "SELECT count(*) FROM member_info where telNum = ? and corpId = ?";
				// LoginUtil.getLN() supplies the login phone number matched against telNum; a
				// count of 0 means this was the user's last row in corpID.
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
			// After the success flag is set, the application's SQLite instance is reset through
			// setSqliteInstance and a global broadcast asks the address screen to reload; the
			// transaction itself ends in finally.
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

	/**
	 * Deletes each listed department row by id inside one transaction. Sub-departments and members
	 * under those ids are left in place.
	 */
	public void delEnterPrise(List<String> depIds) {
		SQLiteDatabase db;
		db = VWeChatApplication.getInstance().getSqliteInstance();
		db.beginTransaction();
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

	/**
	 * Deletes each listed member row and evicts its cached avatar, all inside one transaction
	 * committed in the try below.
	 */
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

	/**
	 * Maps every department id to its slash-joined path of names. The anchor gives each department
	 * its own name at level 1; the recursive step puts the parent's path in front but never
	 * extends rows whose orgNum is 1, so top-level companies keep their bare name.
	 */
	public Map<String, String> getAllDepartInfo(){
		Map<String, String> departMap = new HashMap<String, String>();
		// Example: company C (orgNum 1) and department D under C give anchor rows (C,'C',1) and
		// (D,'D',1), and recursion adds (D,'C/D',2). Grouping by id with max(level) makes SQLite
		// return partName from the deepest row, so D maps to 'C/D'.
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

	/**
	 * Returns departID and all its ancestors as ContactDeptBean, top-most first. The CTE climbs
	 * orgNum links adding 1 to level at each step, and ordering by level descending puts the
	 * farthest ancestor first; the row with id '1' is left out. An unknown departID yields an
	 * empty list.
	 */
	public List<BaseContactBean> getAllSuperDept(String departID){
		List<BaseContactBean> contactBeans = new ArrayList<>();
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

	/**
	 * Returns the names, not ids, of the departments above a member, top-most first. The anchor is
	 * the member's own VIEW_MEMBER_ENTERPRISE row, whose orgNum starts the climb; the second bound
	 * memberID removes that anchor row from the output, and id '1' is also excluded.
	 */
	public List<String> getAllDeptbyMemberID(String memberID){
		List<String> departList = new ArrayList<String>();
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

	/**
	 * Adds every descendant department id of deptId to result, depth first, running one query per
	 * visited department. An empty deptId starts from all departments of the logged-in corp, which
	 * are then expanded again and deduplicated by the Set. Recursion stops at departments with no
	 * children, so the orgNum links must form a tree.
	 */
	public void getAllSubDeptIds(String deptId, Set<String> result) {
		List<String> subList = new ArrayList<>();
		String sql = "SELECT id FROM enterprise_info where orgNum=?";
		String arg = String.valueOf(deptId);
		if (Nulls.isNullOrEmpty(deptId)) {
			sql = "SELECT id FROM enterprise_info where corpId=?";
			arg = String.valueOf(LoginUtil.getCorpID());
		}
		Cursor subCursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[]{arg});
		while (subCursor.moveToNext()) {
			subList.add(subCursor.getString(0));
		}
		// Closed before recursing, so no level holds an open cursor while the deeper queries run.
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
	 * Closes only the cursor and ignores db, so the shared database from VWeChatApplication stays
	 * open for the next caller. A null cursor is accepted, and close errors are swallowed.
	 */
	public void closeDB(Cursor cursor,SQLiteDatabase db){
		try{
			if(cursor != null){
				cursor.close();
			}
		}catch (Exception e){
		}
	}

	/**
	 * Runs one raw SQL statement on the shared database. The context is not read, and any error is
	 * printed and dropped, so callers cannot tell whether the statement ran.
	 */
	public void execSQL(String sql,Context context){
		try {
			SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



    /**
     * 根据成员ID递归获取其所有上级部门（由上到下）
     */
    public List<BaseContactBean> getAllSuperDeptbyMemberID(String memberID) {
        List<BaseContactBean> list = new ArrayList<BaseContactBean>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            // Same CTE as getAllDeptbyMemberID, but the result keeps ids as well as names.
            // memberID is bound twice: once to choose the anchor row and once to drop it from the
            // output.
            StringBuilder sql = new StringBuilder()
                    .append("With RECURSIVE CT(id,partName,orgNum,level) AS( ")
                    .append("SELECT id,partName,orgNum,0 as level from VIEW_MEMBER_ENTERPRISE where id = ? ")
                    .append(" union all ")
                    .append(" SELECT d.id,d.partName,d.orgNum,level + 1 ")
                    .append("from CT c inner join enterprise_info d on d.id = c.orgNum ) ")
                    .append(" SELECT id,partName ")
                    .append("from CT where id is not '1' and id is not  ? order by level desc ");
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
            // Counts members that sit in a department (orgNum <> 0) and whose activation is
            // present and not 0, limited to the corp from LoginUtil.getCorpID().
            StringBuilder sql = new StringBuilder()
                    .append("SELECT count(*) from member_info where orgNum <>0 and activation <>0 and activation is not null")
                    .append(" and corpId = '" + LoginUtil.getCorpID() + "'");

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
     * 获取成员数（不在通讯录页面时只统计本企业）
     */
    public int getAllWeixinInfo(Context mac) {
        Cursor cursor = null;
        int size = 0;
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sql = new StringBuffer();
            // Counts members that sit in a department. The corp filter below applies unless the
            // caller is WeixinAddressActivity, which counts across every corp.
            sql.append("SELECT count(*) from member_info where orgNum <>0");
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
            // Same count as getAllWeixinInfo, additionally requiring activation to be present and
            // non-zero.
            sql.append("SELECT count(*) from member_info where orgNum <>0 and activation <>0 and activation is not null");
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
        // partName need not be unique; when several departments share the name, the loop keeps the
        // last row's full name, and no match returns null.
        key.append("SELECT e.partFullName from enterprise_info " + " e where e.partName =?");
        try {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(key.toString(), new String[]{orgName});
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
        // Only the logged-in corp is searched; with several matching members the last row's id
        // wins, and no match returns null.
        key.append("SELECT m.id from member_info" + " m where m.telNum =?" + " and m.corpId='"
                + LoginUtil.getCorpID() + "'");
        try {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(key.toString(), new String[]{phones});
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
        WeixinInfo weixin = new WeixinInfo();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();

            StringBuffer sql = new StringBuffer();
            // orgNum = 1 marks a corp's top-level company row. When there is none, the WeixinInfo
            // comes back with no fields set rather than null.
            sql.append("SELECT id, orgNum, partName, partFullName, corpId, personNum FROM enterprise_info where orgNum = 1 and corpId =?");//限制条件
            cursor = db.rawQuery(sql.toString(), new String[]{corpId});//限制条件
            if (cursor.moveToNext()) {
                weixin.setId(cursor.getString(0));
                weixin.setOrgNum(cursor.getString(1));
                weixin.setPartName(cursor.getString(2));
                weixin.setPartFullName(cursor.getString(3));
                weixin.setCorpId(cursor.getString(4));
                weixin.setPersonNum(cursor.getString(5));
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
        // A null or closed database yields an empty list instead of an exception.
        if (db == null) {
            closeDB(null, null);
            return list;
        }
        try {
            if (!db.isOpen()) {
                return list;
            }

            // Direct children of orgNum only, ordered by the sort column.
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
            // Direct members of orgNum in sort order; setDept stores the queried department id on
            // each bean.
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

    /**
     * Builds one CorpAddressInfo per corp that has members outside orgNum 0, holding the member
     * count and newest member actTime. It then fills the department count and newest department
     * actTime from enterprise_info. A corp that has departments but no such members gets no entry.
     */
    public List<CorpAddressInfo> getCorpAddressInfos() {
        Cursor cursor = null;
        List<CorpAddressInfo> corpAddressInfoList = new ArrayList<CorpAddressInfo>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            Log.e("5001", db.toString());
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
            // Closes the first cursor before the variable is reused; finally then closes the
            // second one.
            closeDB(cursor, null);
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT corpId,count(1),max(actTime) FROM enterprise_info  where orgNum != 0 group by corpid", null);
            while (cursor.moveToNext()) {
                String corpId = cursor.getString(0);
                // Linear match on corpId; each corp appears once in the list because the first
                // query groups by corpId.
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

    /**
     * Distinct corpIds owning at least one department row whose orgNum is not '0'. A null or
     * closed database yields an empty list.
     */
    public List<String> getCorpIds() throws IllegalStateException {
        Cursor cursor = null;
        List<String> corpIdList = new ArrayList<String>();
        try {
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            if (db == null || !db.isOpen()) {
                return corpIdList;
            }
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
            // Top-level companies are the enterprise_info rows with orgNum '1'. Each becomes type
            // 0, the type this class gives enterprise rows (members get 1), with orgNum stored as
            // parentId.
            cursor = db.rawQuery("SELECT id,orgNum,partName,corpId FROM enterprise_info " + " where orgNum= '1' order by sort", null);
            while (cursor.moveToNext()) {
                WeixinInfo ee = new WeixinInfo();
                ee.setId(cursor.getString(0));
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
        // With isOrg set, dept is first compared with corpId of the top-level companies; if none
        // matches, the lookup goes on to treat dept as a department id.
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
            // personNum is appended only when FIELD2 is on; getLastEnterpriseInfo reads it at
            // index 4, one after corpId at 3.
            String sql = "SELECT id,orgNum,partName,corpId" + newCheckEnterpriseInfo(null)
                    + " FROM enterprise_info where id=? order by sort";
            SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = db.rawQuery(sql, new String[]{dept});

            if (cursor.moveToFirst()) {
                WeixinInfo ee = new WeixinInfo();
                ee.setType(0);
                ee.setId(cursor.getString(0));
                ee.setParentId(cursor.getString(1));
                ee.setMemberName(cursor.getString(2));
                ee.setCorpId(cursor.getString(3));
                getLastEnterpriseInfo(ee, cursor, 3);

                return ee;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        // Returns null both when no row matches and when the query fails.
        return null;
    }

    
    /**
     * Loads members by id whose activation is present and not 1, then keeps only those visible()
     * accepts and for which LoginUtil.getRuleInfo returns 0. Each id is quoted with
     * DatabaseUtils.appendEscapedSQLString, and empty ids are skipped.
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
        
        // Thirteen fixed columns (indices 0 to 12) come before roleAuth and visitAuth, hence
        // getLastColoum(..., 12, false) below.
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
                getLastColoum(member, cursor, 12, false);
                
                if (!visible(member))
                {
                    continue;
                }
                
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
     * Reads maxId from increment_id. When the table holds several rows the last one read wins; an
     * empty table or an error returns an empty string.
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
     * Loads members by escaped id list in sort order, with no visibility or rule filtering.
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
        
        // roleAuth and visitAuth are selected directly at 11 and 12, so newCheckColoum and
        // getLastColoum are not used here.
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
     * Same as getGroupAllMemberByIds except that the logged-in member's id is skipped while
     * building the IN list, so the current user is not in the result.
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
     * Resolves only id and orgNum from VIEW_MEMBER_ENTERPRISE; all other WeixinInfo fields stay
     * unset.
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
    
    public String getDeptNameById(String deptId)
    {
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            // The optional personNum column is selected but only partName is read.
            String enterpriseTable = newCheckEnterpriseInfo(null);
            String sql = "SELECT partName" + enterpriseTable + " FROM enterprise_info where id=? order by sort";
            
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[] {deptId});
            if (cursor.moveToFirst())
            {
                // Index 0 is partName. A failed read is caught and returns an empty string.
                return cursor.getString(0);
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
    
    public String getMemberDeptByNum(String telNum)
    {
        // The first matching row's partFullName is returned; no match gives an empty string, and
        // so does a failure through the final return.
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
    
    public String getMemberIDByNum(String phoneNum)
    {
        // Searches all corps and returns the first row's id. getMemberInfoDetailByPhone uses this
        // as the fallback when the logged-in corp has no match.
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
    
    public String getMemberIdByCorpPhoneNum(String phoneNum)
    {
        // Limited to the logged-in corp; an empty corp id returns an empty string before any query
        // runs.
        String sql = "select id from member_info where telNum = ? and corpId = ?";
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            String corpId = LoginUtil.getCorpID();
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
        // An unknown member or a failed query returns an empty string, while a stored NULL avatar
        // comes back as null.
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
     * Serialises one member as JSON with telNum, partName, name, shortNum, email and jobNum, plus
     * deptTree: the department names above the member from getAllDeptbyMemberID, top-most first.
     * An empty userID returns null and an unknown id returns '{}'. org.json drops keys whose value
     * is null.
     */
    public String getInfoByUserID(String userID)
    {
        if (TextUtils.isEmpty(userID))
        {
            return null;
        }
        
        // Loaded before the member query, so the department list is ready when the row is
        // serialised.
        List<String> list = getAllDeptbyMemberID(userID);
        JSONObject jobj = new JSONObject();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.telNum, m.partName, m.memberName, m.shortNum, m.email, m.jobNum from  member_info m where m.id =?");
        
        Cursor cursor = null;
        SQLiteDatabase dbInstance = null;
        try
        {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), new String[] {userID});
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


	/**
	 * 根据手机号查询人员ID，以逗号分隔返回
	 */
	public String getMemberIdStrs(String wen) {
		// Takes a comma-separated list of phone numbers, optionally quoted, and binds each one to
		// its own placeholder. For "'138','139'" the query becomes 'telNum in(?,?)' bound to 138
		// and 139, and the ids found come back joined by commas, such as 'id1,id2'. A phone
		// present in several corps adds one id per row.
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
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(query, telNums.toArray(new String[telNums.size()]));
			while (cursor.moveToNext()) {
				memberIdList.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		StringBuilder sb = new StringBuilder();
		for (String string2 : memberIdList) {
			sb.append(string2 + ",");
		}
		// Removes the comma left after the last id; no ids gives an empty string.
		if (sb.toString().endsWith(",")) {
			sb.replace(sb.length() - 1, sb.length(), "");
		}
		return sb.toString();
	}

	/**
	 * 将逗号分隔的值列表拆分为单个值，去掉两端的引号
	 */
	private static List<String> splitInValues(String values) {
		// Example: splitting  'a', "b" , 'O''Neil'  gives a, b and O'Neil, with doubled quotes
		// inside a quoted value reduced to one. Null input yields an empty list, and parts that
		// are empty after trimming are dropped. The split happens on every comma first, so a value
		// cannot itself contain a comma.
		List<String> result = new ArrayList<String>();
		if (values == null) {
			return result;
		}
		for (String part : values.split(",")) {
			String v = part.trim();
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
				// Twelve fixed columns end at clique (index 11), so roleAuth, visitAuth and
				// partFullName are read from 12, 13 and 14.
				getLastColoum(weixinInfo, cursor, 11, true);
				weixinInfo.setType(1);
				LoginUtil.putUserAvatar(weixinInfo.getId(), weixinInfo.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		// null when the member is not found or the query fails.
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
		// When Nulls.isEmptyCollection accepts the list, null is returned rather than an empty
		// list, so callers must check for null.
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
				// Single quotes are doubled so that each id forms a valid SQL string literal.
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
		// The reserveField columns need no prefix because member_info is the only table in the
		// FROM clause.
		sb.append(newCheckColoum(true, false));
		sb.append(" from member_info m");
		sb.append(" where m.id in(" + idSql + ")");
		try {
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
				info.setCorpId(cursor.getString(21));
				info.setActivation(cursor.getString(22));
				info.setSex(cursor.getString(23));
				// 23 is the index of m.sex, the last fixed column.
				getLastColoum(info, cursor, 23, false);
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
	 * The member as the step-counting SDK asks for it (null when the member no longer exists).
	 */
	public WeixinInfo getSPMemberInfoDetail(String memberId, Context context) {
		return getMemberInfoDetail(memberId, context);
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
		// hasbieming false appends roleAuth, visitAuth and partFullName with no 'm.' prefix;
		// twenty-five fixed columns end at sort (index 24), so they are read from 25, 26 and 27.
		sb.append(newCheckColoum(false, true));
		sb.append(" from member_info m");
		// The inner join takes partName from the department row and drops a member whose orgNum
		// has no enterprise_info row; in that case null is returned.
		sb.append(" inner join enterprise_info e");
		sb.append(" on e.id = m.orgNum");
		sb.append(" where m.id=?");
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), new String[] { memberId });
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
				memberInfoList.add(info);
				LoginUtil.putUserAvatar(info.getId(), info.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		// Only the first row is returned when the id matches more than one.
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
		// Ids are wrapped in quotes with inner quotes doubled and joined by commas; the trailing
		// comma is trimmed below.
		for (String id : blocklist) {
			if (!StringUtils.isEmpty(id)) {
				idStrs.append("'" + id.replace("'", "''") + "',");
			}
		}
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
				MemberBasicModel model = new MemberBasicModel(userId, cursor.getString(1), StringUtils.defaultIfEmpty(cursor.getString(2)));
				// If the view returns several rows for one id, each put overwrites the last, so
				// the map keeps the final row.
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
				// Fourteen fixed columns end at firstSpell (index 13), so roleAuth, visitAuth and
				// partFullName come from 14 to 16.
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
		// Null or empty input skips the query and returns the empty list, unlike
		// getMemberInfoByIds, which returns null.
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
			sb.append("where m.id in(" + idSql + ") order by sort");
			try {
				cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), null);
				while (cursor.moveToNext()) {
					WeixinInfo info = new WeixinInfo();
					info.setType(1);
					info.setId(cursor.getString(0));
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




	/**
	 * 根据会员ID获取所有沟通录 人员信息
	 * @param list
	 * @return
	 */
	public List<CommonContactItem> getMemberItemByIds(List<String> list){
		// Returns null for an empty list. Ids are bound as ? parameters rather than quoted into
		// the SQL, and args is filled in the same order as the placeholders.
		if(Nulls.isEmptyCollection(list)) return null;
		List<CommonContactItem> items = new ArrayList<CommonContactItem>();
		
		StringBuilder builder = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (String string : list) {
			if(!StringUtils.isEmpty(string)) {
				if(builder.length()>0) {
					builder.append(",");
				}
				builder.append("?");
				args.add(string);
			}
		}
		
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
				
				// Each row is wrapped as a CommonContactItem only after its WeixinInfo is fully
				// filled.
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
		// Builds one ? per non-empty id and lets group_concat join the matching names with commas
		// in a single row, such as 'Li,Wang'. When nothing matches, the aggregate still returns
		// one row holding NULL, so null is returned; a failure returns an empty string.
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (int i=0;i<list.size(); i++) {
			if(!StringUtils.isEmpty(list.get(i))) {
					sb.append("?,");
					args.add(list.get(i));
			}
		}
		if (sb.toString().endsWith(",")) {
			sb.replace(sb.length() - 1, sb.length(), "");
		}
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
		// Only the first six ids are used: eight ids produce at most six placeholders, so at most
		// six names come back.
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
		// Same as getMemberNameStrs without the six-id cap.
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
			// An empty login corp id returns an empty name without a query; otherwise the first
			// member with this phone in that corp supplies the name.
			String corpid = LoginUtil.getCorpID();
			if(!StringUtils.isNotEmpty(corpid)){
				return name;
			}
			String sql = "select memberName from member_info where telNum = ? and corpId = ?";
			String sqlParam[] = new String[]{phoneNum,corpid};
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, sqlParam);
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
			// An empty memberId returns null before any query, and an unknown id also leaves the
			// result null.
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
		// Defaults to a bean of three empty strings, returned when uid is not found. A found row
		// builds PersonalOrgbean(uid, partName, orgNum); the optional personNum column is selected
		// but not read.
		PersonalOrgbean personalOrgbean = new PersonalOrgbean("", "", "");
		Cursor c = null;
		try {
			String tempColoum = newCheckEnterpriseInfo(null);
			String strsql = "SELECT orgNum,partName" + tempColoum
					+ " FROM enterprise_info where id=? order by sort";
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(strsql, new String[] { uid });
			if (c.moveToFirst()) {
				personalOrgbean = new PersonalOrgbean(uid, c.getString(1), c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(c,null);
		}
		return personalOrgbean;

	}
	
	/**
	 * Lists roleAuth, corpId and id for every member_info row with the login phone number, one per
	 * membership. There is no catch, so query errors reach the caller after the cursor is closed.
	 */
	public List<WeixinInfo> getRoles()  {
		List<WeixinInfo> roles = new ArrayList<WeixinInfo>();
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		Cursor strTemp = null;
		try {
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
	
	/**
	 * Finds the parent of deptid by joining on its orgNum. An unknown deptid or one without a
	 * parent row gives an empty ContactDeptBean. As in getRoles, exceptions reach the caller.
	 */
	public BaseContactBean getSuperDept(String deptid) {
		BaseContactBean baseContactBean = new ContactDeptBean();
		Cursor cursorA = null;
		
		try {
			SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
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

	/**
	 * Lists up to 100 members of orgNum in the logged-in corp whose activation is present and not
	 * 1, in sort order. It keeps only those passing visible() and with LoginUtil.getRuleInfo equal
	 * to 0, and stores m.orgNum as parentId.
	 */
	public List<WeixinInfo> getUnactivationWeixinInfoByOrgNum(String orgNum){
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cursor = null;
		try {
			//预激活账号
			String sql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId"
					+ newCheckColoum(true, false)
					+ " from member_info m where 1 = 1 and corpId = ? and m.orgNum = ? and m.activation <> 1 and m.activation is not null  order by m.sort limit 100 offset 0";
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql,
					new String[]{String.valueOf(LoginUtil.getCorpID()), String.valueOf(orgNum)});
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
				// Fifteen fixed columns end at corpId (index 14), so roleAuth and visitAuth are
				// read from 15 and 16.
				getLastColoum(weixinInfo,cursor,14,false);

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


	/**
	 * 根据部门id查询联系人列表（不包含当前登录的人员）
	 * 
	 * @param orgId
	 * @param context
	 * @return
	 */
	public List<WeixinInfo> getWeixinAdressByEnterIdNoCurrentUser(String orgId,Context context) {
		// Returns the members of orgId followed by its direct sub-departments; members come first
		// because they are added to infos first.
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
				// Runs only for rows that pass the self check; fourteen fixed columns end at
				// activation (index 13), so roleAuth and visitAuth come from 14 and 15.
				getLastColoum(info, cursor, 13, false);
				// 如果能查看人员则展示
				if (visible(info)) {
					infos.add(info);
				}
			}
			// Closes the member cursor before the department query reuses the variable.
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
				// Department rows are not passed through visible(), so every child department is
				// included.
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
		// strsql is appended as is after 'm.corpId=?', so it must begin with its own connective
		// such as ' and ...' or ' order by ...'. Only corpId is bound, so strsql cannot contain ?
		// placeholders. The inner join takes partName from enterprise_info and leaves out members
		// without a department row.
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
				// Twenty-five fixed columns end at sort (index 24); the unprefixed extras come
				// from 25 to 27.
				getLastColoum(info, cursor, 24, true);
				result.add(info);
				LoginUtil.putUserAvatar(info.getId(), info.getAvatar());
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().writePhoneLog("来电话信息获取异常：" + e.getMessage());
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
		// Matches one phone within one corp in VIEW_MEMBER_ENTERPRISE with no visibility
		// filtering; the shortNum argument is bound to m.telNum.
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
				// Fourteen fixed columns end at clique (index 13), so roleAuth, visitAuth and
				// partFullName come from 14 to 16.
				getLastColoum(info, cursor, 13, true);
				result.add(info);
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().writePhoneLog("来电话信息获取异常：" + e.getMessage());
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
		// Same row mapping as getWeixinAdressByNumByCorpId, matching shortNum and clique within
		// one corp.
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
			LogFileUtil.getInstance().writePhoneLog("来电话信息获取异常：" + e.getMessage());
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
				// If reading sort or the trailing columns fails, the row is kept with sort,
				// roleAuth and visitAuth set to 0 and the error is logged, so one bad row does not
				// abort the list.
				try {
					info.setSort(cursor.getInt(15));
					getLastColoum(info, cursor, 15, false);
				} catch (Exception e) {
					info.setSort(0L);
					info.setRoleAuth(0);
					info.setVisitAuth(0);
					LogFileUtil.getInstance().writeAddressLog("查人崩溃" + e.getMessage());
				}
				// 如果能查看人员则展示
				if (visible(info)) {
					infos.add(info);
				}
			}
			closeDB(cursor, null);
			// sort is selected here, so personNum, when present, sits at index 5 and is read by
			// getLastEnterpriseInfo(..., 4).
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
				getLastEnterpriseInfo(info, cursor, 4);
				infos.add(info);
			}
			result.addAll(infos);
		} catch (Exception e) {
			LogFileUtil.getInstance().writeAddressLog("查询崩溃（人员和部门）" + e.getMessage());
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
		// Members only, with no sub-departments and no rule check beyond visible().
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


	/**
	 * 查询所有的创信
	 */
	public List<WeixinInfo> getWeixinInfoAll() {
		WeixinInfo info = null;
		Cursor cursor = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		try {
			//m.orgNum <>0   根据orgNum获取群员
			String sql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId"+newCheckColoum(true,false)+" from member_info m where 1 = 1 and m.orgNum <>0 order by m.sort";
			// No visibility or rule filtering: every member outside orgNum 0 is returned in sort
			// order.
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
				
				// Fifteen fixed columns end at corpId (index 14), so roleAuth and visitAuth come
				// from 15 and 16.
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
	 * 查询创信成员，跳过第一条，最多取81条
	 */
	public List<WeixinInfo> getWeixinInfoAlllimite100() {
		WeixinInfo info = null;
		Cursor cursor = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		try {
			//m.orgNum <>0   根据orgNum获取群员
			String sql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId"+newCheckColoum(true,false)+" from member_info m where 1 = 1 and m.orgNum <>0 order by m.sort limit 1,81";
			// Row mapping and the lack of filtering are the same as in getWeixinInfoAll.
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
		StringBuffer sql = null;
		WeixinInfo info = null;
		Cursor cursor = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		try {
			sql = new StringBuffer();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			sql.append(newCheckColoum(true, false));
			sql.append(" from member_info m where 1 = 1");
			
			// The corp filter is skipped when context is null or is WeixinAddressActivity, so the
			// address screen can list members of any corp.
			if (context!=null && !(context instanceof WeixinAddressActivity)) {
				sql.append(" and corpId = '");
				sql.append(LoginUtil.getCorpID());
				sql.append("'");
			}
			
			sql.append(" and m.orgNum = ?");
			// At most the first 100 members of the department are considered.
			sql.append(" order by m.sort limit 100 offset 0");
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
					// Rule 0 adds the member outright; a rule other than 0, 1 or 2 admits only the
					// logged-in member.
					int permi = LoginUtil.getRuleInfo(info.getCorpId(),info.getRoleAuth(), info.getVisitAuth(),info);
					if(permi == 0){
						list.add(info);
					}else if(permi==1){
						if(info.getMemberName().contains("") || info.getJobNum().contains("") || info.getShortNum().contains("")||info.getSpell().contains("") || info.getFirstSpell().contains("")){
							list.add(info);
						}
					}else if(permi==2){
						if(info.getMemberName().contains("") ||
								info.getSpell().contains("") || info.getFirstSpell().contains("")){
							list.add(info);
						}
					}else{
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
			
			// A null keyword is treated as empty, which adds no LIKE clause and makes every
			// contains check below pass.
			if (null == searchText) searchText = "";
			if (null != searchText && !"".equals(searchText)) {
				searchText = searchText.trim();
				sql.append(   "  and ( m.telNum like ? or m.memberName like ?"
						+ " or m.spell like ?"
						+ " or m.firstSpell like ?"
                        + " or m.shortNum like ?)");
				// 关键字作为参数绑定，避免拼接进sql
				String pattern = "%" + searchText + "%";
				// Five placeholders, one per LIKE; a % or _ in the keyword still acts as a LIKE
				// wildcard inside the pattern.
				for (int n = 0; n < 5; n++) {
					args.add(pattern);
				}
			        }


			// Page arithmetic: start 0 gives "limit 100 offset 0". start 2 gives "limit 100 offset
			// 200", so up to 100 rows are read from row 200.
			if (0 == limit){
				//m.orgNum <>0   根据orgNum获取群员
				sql.append(" and m.orgNum <>0 order by m.sort limit 100 offset " +  start*100);
			
			}
			
			// With a non-zero limit there is no orgNum filter, ordering or row cap, so every
			// matching member of the allowed corps is read.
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
				// orgNum is copied into both parentId and orgNum.
				info.setOrgNum(cursor.getString(10));
				
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));//头像
				info.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));//激活
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));//CorpId
				info.setType(1);
				info.setSearch(true);
				getLastColoum(info, cursor, 14, false);
				// Filtering after the query: the logged-in user, matched by phone, is always kept.
				// Otherwise rule 0 keeps the member, rule 1 needs the keyword in name, job number,
				// short number, spell or initials, rule 2 only in name, spell or initials, and any
				// other rule keeps only the logged-in member id. A member found only through
				// telNum is dropped under rules 1 and 2.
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
		StringBuffer sql = null;
		WeixinInfo info = null;
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		List<String> args = new ArrayList<String>();
		Cursor cursor = null;
		try {
			sql = new StringBuffer();
			sql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			sql.append(newCheckColoum(true, false));
			// Always limited to the logged-in corp, unlike getWeixinInfoBySearch, which widens the
			// search when LoginUtil.isSearchAll() is true.
			sql.append(" from member_info m where");
			sql.append(" corpId = '");
			sql.append(LoginUtil.getCorpID());
			sql.append("' ");
			if (null == searchText) searchText = "";
			if (null != searchText && !"".equals(searchText)) {
				searchText = searchText.trim();
				sql.append(   "and  ( m.telNum like ? or m.memberName like ? or m.jobNum like ? or m.spell like ? or m.firstSpell like ?"
						+ " or m.shortNum like ?)");
				// 关键字作为参数绑定，避免拼接进sql
				String pattern = "%" + searchText + "%";
				// Six placeholders here because jobNum is searched as well.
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
                // The logged-in member is skipped before the trailing columns are read.
                if (info.getId().equals(LoginUtil.getMemberID(context))) {
					continue;
                }//不显示本人
				getLastColoum(info, cursor, 14, false);
				if(visible(info)){
					// Rules 1 and 2 use the same keyword checks as getWeixinInfoBySearch; any
					// other rule drops the member, since the current user was already skipped.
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
		// context is not passed on; getWeixinInfoBySearch receives null instead.
		return getWeixinInfoBySearch(searchText, start, limit, null);
	}


    /**
     * Needed when SelectMember or inOrUpMemberInfoByValueDel will be called, since both reach ctx.
     */
    public WeixinService(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * orgNums is pasted into 'm.orgNum in (...)' as is, so it must be a comma-separated list of
     * SQL literals such as 'd1','d2'; only the keyword patterns are bound. At most 100 rows in
     * sort order are read, then filtered by the same self and rule checks as
     * getWeixinInfoBySearch.
     */
    public List<WeixinInfo> getWeixinInfoBySearchDept(String key, String orgNums) {
        List<WeixinInfo> weixininfos = new ArrayList();
        Cursor cursor = null;
        String cSql;
        try {
            List<String> args = new ArrayList<>();
            cSql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.sort" + newCheckColoum(true, false);
            cSql = cSql + " from member_info m where 1 = 1";
            if (key == null) key = "";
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
                // Column 15 is sort, so roleAuth and visitAuth follow at 16 and 17.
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

    /**
     * Keys shorter than two digits return nothing. A key starting with '1' is a phone prefix:
     * '138' binds 'telNum like 138%'. Otherwise a row matches when its initials T9 string holds
     * the first digit and its full T9 string holds the whole key, or when the initials string
     * holds the whole key; for '64' the patterns are %6%, %64% and %64%.
     */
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
                cSql = cSql + " and ((T9FIRST LIKE ? AND T9ALL LIKE ?) or T9FIRST LIKE ?)";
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
                // T9ALL and T9FIRST are kept in reserveField1 and reserveField2 because
                // getT9WeixinInfo reads them from there to build reserveField3.
                weixininfo.setReserveField1(StringUtils.defaultIfEmpty(cursor.getString(15)));
                weixininfo.setReserveField2(StringUtils.defaultIfEmpty(cursor.getString(16)));
                weixininfo.setType(1);

                // Index 16 is T9FIRST, so roleAuth and visitAuth come from 17 and 18.
                getLastColoum(weixininfo, cursor, 16, false);

                // Only the logged-in user and members with rule 0 are kept; there is no keyword
                // check for rules 1 and 2 here, so those members are dropped.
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

    /**
     * Loads the full record through getMemberInfo just to read the name; empty string when nothing
     * is found.
     */
    public String getWeixinMenberNameByID(String id, Context c) {
        WeixinInfo weixininfo = getMemberInfo(id, c);
        return weixininfo != null ? weixininfo.getMemberName() : "";
    }

    /**
     * Reads id, phone and name but returns only the phone; empty string when the id is not found.
     */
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

    /**
     * Searches all corps; the match with the lowest sort wins, and null means no match or a
     * failure.
     */
    public String getmemberIDByPhone(String number) {
        Cursor cursor = null;
        try {
            String cSql = "SELECT m.id FROM member_info m where m.telNum=? order by sort";

            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(cSql, new String[]{number});
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return null;
    }

    /**
     * Replaces one corp's members, synchronized on this service instance. The column list ends
     * with T9ALL and T9FIRST, which the five-argument execInset appends to each row from the spell
     * fields. The whole avatarMap is cleared afterwards.
     */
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

    /**
     * Replaces one corp's departments; each vs entry must supply id, orgNum, partName,
     * partFullName, actTime, corpId, sort and personNum in that order. Unlike the member variant,
     * this method is not synchronized.
     */
    public void inOrUpOrgInfoDel(IProgressUpdate up, List<String> vs, String corpId) throws Exception {
        StringBuffer buffer = new StringBuffer("INSERT OR REPLACE INTO enterprise_info(");
        buffer.append("id,orgNum,partName,partFullName,");
        buffer.append("actTime,corpId,sort,personNum");
        buffer.append(")VALUES");
        this.execInset(buffer.toString(), vs, corpId, "enterprise_info", up);
        Log.e("5002", "5002：success)" + buffer);
    }

    /**
     * Finds departments whose name contains highlight, across all corps when deptId is empty and
     * otherwise within the corp of deptId. The keyword is bound inside '%...%', and each hit
     * becomes a DeptItem carrying highlight.
     */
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
            // Closes the cursor directly rather than through closeDB, with the same effect.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Replaces one corp's rows in tableName with vs inside one transaction, sending tuples 500 per
     * INSERT as the two-argument overload does. up must not be null: it gets onProgressForward
     * every 5000 rows and once more in finally, and onFailed(512) first when any statement fails,
     * in which case the delete is rolled back too.
     */
    private void execInset(String buffer, List<String> vs, String corpId, String tableName, IProgressUpdate up) {
        SQLiteDatabase database = VWeChatApplication.getInstance().getSqliteInstance();
        try {
            database.beginTransaction();
            // An empty corpId or '0' skips the delete, so existing rows are only replaced where
            // ids collide.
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
                qureyBuffer.append(vs.get(i));
                // For members, fields 6 and 7 of the raw tuple are spell and firstSpell; their
                // quotes are stripped and CommonReq turns them into the T9ALL and T9FIRST values
                // appended to the tuple. Fields are found by splitting on every comma, so no
                // earlier value may contain a comma.
                if (tableName.equals("member_info")) {
                    String spell = vs.get(i).split(",")[6].replace("'", "");
                    String firstSpell = vs.get(i).split(",")[7].replace("'", "");
                    if (StringUtils.isNotEmpty(spell) && StringUtils.isNotEmpty(firstSpell)) {
                        qureyBuffer.append(",'" + CommonReq.getInstance(ctx).getT9String(spell.toCharArray()) + "'");
                        qureyBuffer.append(",'" + CommonReq.getInstance(ctx).getT9String(firstSpell.toCharArray()) + "'");
                    } else {
                        // Empty spellings still get two empty values so the tuple matches the
                        // column list.
                        qureyBuffer.append(",'',''");
                    }
                }
                qureyBuffer.append(")");
                // Progress ticks at i = 5000, 10000 and so on; 12,000 rows give two ticks here
                // plus the one in finally.
                if ((i > 0) && (i % 5000 == 0)) {
                    up.onProgressForward();
                }
            }
            if (qureyBuffer != null) {
                database.execSQL(qureyBuffer.toString());
            }
            // Reached only if every statement ran; otherwise endTransaction discards the delete
            // and all inserts together.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            up.onFailed(512);
        } finally {
            if (database != null) {
                database.endTransaction();
                closeDB(null, database);
            }
            // Runs on success and failure alike, after onFailed in the failure case.
            up.onProgressForward();
        }
    }

    /**
     * Sets activation to '1' for each listed id in one transaction; a null list commits an empty
     * transaction.
     */
    public synchronized void updateReceive4ById(List<String> dels) {
        SQLiteDatabase database = null;
        try {
            database = VWeChatApplication.getInstance().getSqliteInstance();
            database.beginTransaction();
            if (dels != null) {
                for (int i = 0; i < dels.size(); i++) {
                    String sql = "update member_info set activation= '1' where id = ?";
                    database.execSQL(sql, new Object[]{dels.get(i)});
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

    /**
     * Turns null or the text 'null' into an empty string, then writes the avatar only when an
     * existing row holds a different value, returning true in that case. An unknown id returns
     * false without writing, yet the avatar is still passed to LoginUtil.putUserAvatar after the
     * query.
     */
    public synchronized Boolean updateWeixinPicByID(String id, String pic, Context c) {
        Cursor cursor = null;
        if (("null".equals(pic)) || (pic == null)) {
            pic = "";
        }
        Boolean isReplace = Boolean.valueOf(false);
        try {
            SQLiteDatabase database = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = database.rawQuery("SELECT m.avatar from member_info m where m.id= ?", new String[]{id});
            // If several rows share the id, one differing avatar is enough to mark the update,
            // which then writes the same value to all of them.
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

    /**
     * 根据手机号查询通讯录人员信息（所有企业），返回一个list
     */
    public List<WeixinInfo> getWeixinAdressByNum(String telNum, Context context) {
        // Phone lookup across all corps; the context is not used.
        return getWeixinAdressByKeys("m.telNum=?", new String[]{telNum});
    }

    /**
     * 根据短号和集团查询通讯录人员信息，返回一个list
     */
    public List<WeixinInfo> getWeixinAdressByNumByGao(String shortNum, String clique, Context context) {
        return getWeixinAdressByKeys("m.shortNum=? and m.clique=?", new String[]{shortNum, clique});
    }

    /**
     * where is pasted into the SQL and must use the 'm' alias with one ? per entry of args.
     * Fifteen fixed columns end at corpId (index 14), so roleAuth, visitAuth and partFullName come
     * from 15 to 17.
     */
    private List<WeixinInfo> getWeixinAdressByKeys(String where, String[] args) {
        Cursor cursor = null;
        List<WeixinInfo> result = new ArrayList<WeixinInfo>();
        try {
            String sql = "SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique,m.corpId"
                    + newCheckColoum(true, true) + " from VIEW_MEMBER_ENTERPRISE m where " + where;
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                WeixinInfo info = new WeixinInfo();
                info.setId(cursor.getString(0));
                info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                info.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                info.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                info.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                info.setSex(cursor.getString(8));
                info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                info.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(12)));
                info.setClique(StringUtils.defaultIfEmpty(cursor.getString(13)));
                info.setCorpId(cursor.getString(14));
                info.setType(1);
                getLastColoum(info, cursor, 14, true);
                result.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return result;
    }

    /**
     * First match across corps in the view's row order; empty string when there is none.
     */
    public String getWeixinMenberNameByNum(String telNum, Context c) {
        List<WeixinInfo> infos = getWeixinAdressByNum(telNum, c);
        return infos.size() > 0 ? infos.get(0).getMemberName() : "";
    }

    /**
     * 更新该手机号所有成员的头像，有更新时返回true
     */
    public synchronized Boolean updateWeixinPicByNum(String telNum, String pic, Context c) {
        // Updates every member with this phone across corps; the result is true if at least one
        // avatar changed.
        Boolean isReplace = Boolean.valueOf(false);
        for (WeixinInfo info : getWeixinAdressByNum(telNum, c)) {
            if (updateWeixinPicByID(info.getId(), pic, c)) {
                isReplace = Boolean.valueOf(true);
            }
        }
        return isReplace;
    }

    /**
     * 根据手机号获取人员详情，优先本企业
     */
    public WeixinInfo getMemberInfoDetailByPhone(String telNum, Context c) {
        // Prefers the member in the logged-in corp and falls back to any corp; getMemberInfoDetail
        // can still return null when that member has no department row.
        String id = getMemberIdByCorpPhoneNum(telNum);
        if (StringUtils.isEmpty(id)) {
            id = getMemberIDByNum(telNum);
        }
        return StringUtils.isEmpty(id) ? null : getMemberInfoDetail(id, c);
    }

    /**
     * 根据上级id查询企业（部门），orgNum为1时即所有公司
     */
    public List<WeixinInfo> getEntiByEnterId(int orgNum, Context context) {
        // Direct children of orgNum as type 0 entries; passing 1 lists the top-level companies.
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        try {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(
                    "SELECT id,orgNum,partName,corpId FROM enterprise_info where orgNum=? order by sort",
                    new String[]{String.valueOf(orgNum)});
            while (cursor.moveToNext()) {
                WeixinInfo ee = new WeixinInfo();
                ee.setId(cursor.getString(0));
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
     * 点赞人列表：手机号 -> 点赞时间（yyyy-MM-dd HH:mm:ss），取通讯录中的姓名和头像
     */
    public List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> phonesMap) {
        // Phones not found in the address book are skipped; the first address-book match supplies
        // id, name and avatar. Output order follows the map's iteration order.
        List<StepLikeShowBean> list = new ArrayList<StepLikeShowBean>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Map.Entry<String, String> entry : phonesMap.entrySet()) {
            List<WeixinInfo> infos = getWeixinAdressByNum(entry.getKey(), null);
            if (infos.isEmpty()) {
                continue;
            }
            WeixinInfo info = infos.get(0);
            StepLikeShowBean bean = new StepLikeShowBean();
            bean.setLikeId(info.getId());
            bean.setLikeTel(entry.getKey());
            bean.setLikeName(info.getMemberName());
            bean.setLikeAvater(info.getAvatar());
            bean.setLikeTime(entry.getValue());
            try {
                // Elapsed seconds since the like time, clamped at 0 for times in the future; a
                // like 150 seconds ago gives getTimeLimit(150), which is '2分钟前'. A time that
                // cannot be parsed leaves timeLag empty.
                long seconds = (System.currentTimeMillis() - format.parse(entry.getValue()).getTime()) / 1000;
                bean.setTimeLag(getTimeLimit(Math.max(seconds, 0)));
            } catch (Exception e) {
                bean.setTimeLag("");
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * 搜索有邮箱的通讯录人员，用作邮件联系人
     */
    public List<DailyContactBean> getEmailInfoBySearch(String keyword, int start, int limit) {
        // Reuses getWeixinInfoBySearch with its visibility and rule filtering, then drops members
        // that have no email.
        List<DailyContactBean> list = new ArrayList<DailyContactBean>();
        for (WeixinInfo info : getWeixinInfoBySearch(keyword, start, limit, null)) {
            if (StringUtils.isEmpty(info.getEmail())) {
                continue;
            }
            DailyContactBean bean = new DailyContactBean();
            bean.setContactName(info.getMemberName());
            bean.setEmailAddr(info.getEmail());
            bean.setTelNum(info.getTelNum());
            bean.setDepartment(info.getPartName());
            list.add(bean);
        }
        return list;
    }

    /**
     * 本地全部成员id（逗号分隔），供全量比对
     */
    public String SelectMemberInfo() {
        return selectIds("member_info");
    }

    /**
     * 本地全部部门id（逗号分隔），供全量比对
     */
    public String SelectOrgInfo() {
        return selectIds("enterprise_info");
    }

    /**
     * table is concatenated into the SQL, and the only callers pass the two fixed table names.
     * Returns ids joined by commas, such as 'a,b,c', or an empty string.
     */
    private String selectIds(String table) {
        StringBuilder ids = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT id FROM " + table, null);
            while (cursor.moveToNext()) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return ids.toString();
    }

    /**
     * Inserts or replaces without first deleting any corp's rows, so departments missing from vs
     * stay in the table.
     */
    public void inOrUpOrgInfo(Context context, List<String> vs) {
        this.execInset("INSERT OR REPLACE INTO enterprise_info(id,orgNum,partName,partFullName,actTime,corpId,sort,personNum)VALUES", vs);
    }

    /**
     * Uses the two-argument execInset, which adds no T9 values; INSERT OR REPLACE rewrites the
     * whole row, so a replaced member gets the column defaults for T9ALL and T9FIRST.
     */
    public void inOrUpMemberInfoByValue(Context context, List<String> vs) {
        this.execInset("INSERT OR REPLACE INTO member_info(id,orgNum,partName,telNum,memberName,shortNum,spell,firstSpell,activation,duty,"
                + "sex,email,jobNum,avatar,clique,sort,reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,"
                + "reserveField7,reserveField8,reserveField9,reserveField10,roleAuth,visitAuth,corpId,actTime)VALUES", vs);
        VWeChatApplication.getInstance().avatarMap.clear();
    }

    /**
     * Decides whether the logged-in user may see a member. The user always sees their own row
     * (same phone), and a super root sees anyone whose visitAuth is not 2. Otherwise roleType 0,
     * from RoleAuthModel for the member's corp, hides roleAuth 3, and other role types hide only
     * roleAuth 3 combined with visitAuth 2. Example: roleAuth 3 with visitAuth 1 is hidden under
     * roleType 0 but shown under roleType 3.
     */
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
