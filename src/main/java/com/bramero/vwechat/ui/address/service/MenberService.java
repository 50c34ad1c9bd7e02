/*
 * Queries the menber_info table for the staff of one store, or for free-text and exact searches,
 * and builds Menber objects from the seven selected columns. getDataobj ties the methods together:
 * getPartNameByOrgNum yields the store's distinct partName values joined with ';', the string is
 * split again, and getByOrgNum fetches each part's members into a dataobj group. Every query
 * method opens its own DatabaseEnter helper and closes the cursor and helper before returning.
 */
package com.bramero.vwechat.ui.address.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.ui.address.db.DatabaseEnter;
import com.bramero.vwechat.ui.address.model.Menber;
import com.bramero.vwechat.ui.address.model.dataobj;
import com.bramero.vwechat.util.URLConnect;

import java.util.ArrayList;
import java.util.List;

public class MenberService {

    /**
     * 通过orgNum查询该店铺的partName，以";"分隔
     * @param context
     * @param orgNum
     * @return
     */
    public String getPartNameByOrgNum(Context context,String orgNum){
        StringBuffer menbers = new StringBuffer();
        DatabaseEnter helper = new DatabaseEnter(context,URLConnect.getEnterpriseId(context));
        SQLiteDatabase db = helper.getReadableDatabase();
        // group by returns each partName once, and a ';' follows every value, so parts A and B
        // give "A;B;" and no rows give an empty string.
        Cursor cursor = db.rawQuery("SELECT partName FROM menber_info  where orgNum=? group by partName order by id",new String[]{String.valueOf(orgNum)});
        while(cursor.moveToNext()){
             menbers.append(cursor.getString(0)+";");
        }
        cursor.close();
        helper.close();
        return menbers.toString();
    }
    
    /**
     * 查询该店铺的所有职员，按partName分组
     * @param context
     * @param orgNum
     * @param mum
     * @return
     */
    public List<dataobj> getDataobj(Context context,String orgNum,String mum){
         List<dataobj> dataobjs=new ArrayList<dataobj>();
         // split drops the trailing empty piece, so "A;B;" gives [A, B]. An empty string gives one
         // empty element, which only yields a group if some row has an empty partName.
         String[] partNames=this.getPartNameByOrgNum(context, orgNum).split(";");
         for (String partName : partNames) {
             dataobj dobj=new dataobj(partName);
             List<Menber> list=this.getByOrgNum(context,partName,orgNum,mum);
             for (Menber menber : list) {
                 dobj.addMenber(menber);
             }
             // Groups with no members, for example when mum filters out every row, are left out of
             // the result.
             if(list.size() > 0 ){
                 dataobjs.add(dobj);
             }
         }
         return dataobjs;
    }
    
    /**
     * 根据partName和orgNum查找该店铺的职员的信息
     * @param context
     * @param partName
     * @param orgNum
     * @param mum
     * @return
     */
    public List<Menber> getByOrgNum(Context context,String partName,String orgNum,String mum){
        List<Menber> menbers = new ArrayList<Menber>();
        DatabaseEnter helper = new DatabaseEnter(context,URLConnect.getEnterpriseId(context));
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql="SELECT id,orgNum,partName,telNum,menberName,reserve1,reserve2 FROM menber_info  where partName=? and orgNum=? ";
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(partName));
        args.add(String.valueOf(orgNum));
        // With a non-null mum, the four-column LIKE group is appended and four copies of the
        // pattern follow the two fixed arguments, which keeps placeholders and arguments in step.
        // For example, mum "13" gives the pattern "%13%" and six arguments in all.
        if(mum != null ){
            sql+="and ( telNum like ? or menberName like ? or reserve1 like ? or reserve2 like ?)";
            String pattern = "%"+mum+"%";
            for (int i = 0; i < 4; i++) {
                args.add(pattern);
            }
        }
        sql+=" order by reserve1 desc";
        Cursor cursor = db.rawQuery(sql,args.toArray(new String[args.size()]));
        while(cursor.moveToNext()){
            // partName comes from the argument, which equals column 2 because of the where clause.
            Menber menber = new Menber(cursor.getInt(0),cursor.getString(1),partName,cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6));
            menbers.add(menber);
        }
        cursor.close();
        helper.close();
        return menbers;
    }
    
    /**
     * 根据字符串匹配对应的用户资料
     * @param context
     * @param listStr
     * @return
     */
    public List<Menber> getMenberByStr(Context context,List<String> listStr){
        List<Menber> menbers = new ArrayList<Menber>();
        DatabaseEnter helper = new DatabaseEnter(context,URLConnect.getEnterpriseId(context));
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql="SELECT id,orgNum,partName,telNum,menberName,reserve1,reserve2 FROM menber_info where ";
        List<String> args = new ArrayList<String>();
        // Each search string adds its own parenthesised group joined by and, so a row must match
        // every string in at least one of the four columns. For example, ["a","b"] gives two
        // groups and eight arguments.
        if(listStr != null && !listStr.isEmpty()){
            for (String mum : listStr) {
                sql+="( telNum like ? or menberName like ? or reserve1 like ? or reserve2 like ?) and ";
                String pattern = "%"+mum+"%";
                for (int i = 0; i < 4; i++) {
                    args.add(pattern);
                }
            }
        }
        // The closing 1=1 absorbs the trailing and. With a null or empty list the query becomes
        // where 1=1 and returns all rows.
        sql+=" 1=1  order by reserve1 desc";
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
        while(cursor.moveToNext()){
            Menber menber = new Menber(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6));
            menbers.add(menber);
        }
        cursor.close();
        helper.close();
        return menbers;
    }
    
    /**
     * 根据数字匹配对应的用户资料
     * @param context
     * @param num
     * @return
     */
    public List<Menber> getMenberByNum(Context context,String num){
        List<Menber> menbers = new ArrayList<Menber>();
        DatabaseEnter helper = new DatabaseEnter(context,URLConnect.getEnterpriseId(context));
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql="SELECT id,orgNum,partName,telNum,menberName,reserve1,reserve2 FROM menber_info where ";
        List<String> args = new ArrayList<String>();
        // Unlike getMenberByStr, this matches whole values with =. A null or empty num adds no
        // condition, so every row is returned.
        if(num != null && !"".equals(num)){
                sql+="( telNum = ? or menberName = ? or reserve1=? or reserve2=?) and ";
                for (int i = 0; i < 4; i++) {
                    args.add(num);
                }
        }
        sql+=" 1=1  order by reserve1 desc";
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
        while(cursor.moveToNext()){
            Menber menber = new Menber(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6));
            menbers.add(menber);
        }
        cursor.close();
        helper.close();
        return menbers;
    }
}
