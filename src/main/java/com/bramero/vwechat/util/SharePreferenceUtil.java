/*
 * Keeps per-member contact lists, a download-id log and two global settings in one
 * SharedPreferences file named by the caller. List keys are prefixed with LoginUtil.getMemberID(),
 * so each logged-in member has separate data. Each list is a comma-terminated string such as
 * "a,b,", read, edited as text or as an array, and written back whole. One Editor from the
 * constructor is reused, and each change ends in a synchronous commit. The methods at the end
 * route several names onto these few stored values.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 保存通用联系人
 */
public class SharePreferenceUtil {
	// 保存设置
	private final SharedPreferences.Editor editor;
	private final SharedPreferences prefs;

	public SharePreferenceUtil(Context context, String prefs_name) {
		// MODE_PRIVATE limits the file to this app; every instance opened with the same name
		// shares the same data.
		prefs = context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * 删除默认联系人
	 * @param contactsId
	 */
	public void removeGeneralContact(String contactsId) {

		String contacts = prefs.getString(LoginUtil.getMemberID() + "_all_general_contact", "");
		String[] allContacts = contacts.split(",");
		List<String> contactsSet = new ArrayList();

		contactsSet.addAll(Arrays.asList(allContacts));
		// remove drops only the first match: "a,b,a," without "a" becomes "b,a,". split has
		// already discarded the trailing empty piece.
		contactsSet.remove(contactsId);
		StringBuffer sb = new StringBuffer();

		for (String str : contactsSet) {
			sb.append(str + ",");
		}

		editor.putString(LoginUtil.getMemberID() + "_all_general_contact", String.valueOf(sb));
		editor.commit();
	}

	/**
	 * 删除会议联系人.
	 * @param contactsId
	 */
	public void removeVoipCustomContact(String contactsId) {

		String contacts = prefs.getString(LoginUtil.getMemberID() + "_all_voipcustom_contact", "");
		String[] allContacts = contacts.split(",");
		List<String> contactsSet = new ArrayList();
		contactsSet.addAll(Arrays.asList(allContacts));
		contactsSet.remove(contactsId);
		StringBuffer sb = new StringBuffer();

		for (String str : contactsSet) {
			sb.append(str + ",");
		}
		editor.putString(LoginUtil.getMemberID() + "_all_voipcustom_contact", String.valueOf(sb));
		editor.commit();
	}

	/**
	 * 添加默认联系人
	 * @param contactsId
	 */
	public void addGeneralContact(String contactsId) {
		String contacts = prefs.getString(LoginUtil.getMemberID() + "_all_general_contact", "");
		// There is no duplicate check: adding "b" to "a," gives "a,b,", and adding it again gives
		// "a,b,b,".
		contacts = contacts + contactsId + ",";
		editor.putString(LoginUtil.getMemberID() + "_all_general_contact", contacts);
		editor.commit();
	}

	/**
	 * 添加会议联系人
	 * @param contactsId
	 */
	public void addVoipCustomContact(String contactsId) {
		String contacts = prefs.getString(LoginUtil.getMemberID() + "_all_voipcustom_contact", "");
		contacts = contacts + contactsId + ",";
		editor.putString(LoginUtil.getMemberID() + "_all_voipcustom_contact", contacts);
		editor.commit();
	}

	/**
	 * 清空默认联系人
	 */
	public void clearGeneralContacts()
	{
		editor.putString(LoginUtil.getMemberID() + "_all_general_contact", "");
		editor.commit();
	}

	/**
	 * 删除默认联系人(如果有这个人).
	 * @param memberId
	 * @return 是否重新保存了默认联系人列表
	 */
	public boolean removeGeneralContactIfPresent(String memberId) {

		boolean  updated=false;
		String generalContacts =getGeneralContacts();
		// Rewrites whenever the stored text is non-empty, dropping every copy of memberId and any
		// empty pieces. It reports true even when memberId was absent.
		if(!StringUtils.isEmpty(generalContacts)){
			String[] contactsArrays = generalContacts.split(",");
			// Text made only of commas, such as ",,", splits to an empty array, so it is left
			// unchanged and false is returned.
			if(contactsArrays.length > 0){
				StringBuilder stringBuilder = new StringBuilder();
				for(String conMember:contactsArrays){
					if(!StringUtils.isEmpty(conMember)){

						if(memberId.equals(conMember)){
							continue;
						}
						stringBuilder.append(conMember).append(",");
					}
				}

				editor.putString(LoginUtil.getMemberID() + "_all_general_contact",stringBuilder.toString());
				editor.commit();
				updated = true;
			}
		}

		return updated;


	}

	/**
	 * 获取下载记录
	 * @return
	 */
	public String getDownloadId(){
		return prefs.getString(LoginUtil.getMemberID() + "_downloadId", "");
	}

	/**
	 * 获取默认联系人.
	 * @return
	 */
	public String getGeneralContacts(){
		return prefs.getString(LoginUtil.getMemberID() + "_all_general_contact", "");
	}

	/**
	 * 会议联系人列表
	 * @return
	 */
	public List getVoipCustomContacts(){

		String contacts =prefs.getString(LoginUtil.getMemberID() + "_all_voipcustom_contact", "");
		List contactsList = new ArrayList();

		// Text of one character or less yields an empty list. Entries added by
		// addVoipCustomContact end in a comma, so "7," becomes ["7"].
		if(contacts.length()>1){
			String[] contactArr =prefs.getString(LoginUtil.getMemberID() + "_all_voipcustom_contact", "").split(",");

			Collections.addAll(contactsList,contactArr);
		}
		return contactsList;
	}

	/**
	 * 获得美颜风格.
	 * @return
	 */
	public int getFaceEffects(){
		// Global setting, not keyed by member; returns 3 when never stored.
		return prefs.getInt("face_effects", 3);
	}

	/**
	 * 判断联系人是否存在.
	 * @param memberId
	 * @return
	 */
	public boolean containsGeneralContact(String memberId){

		boolean exist=false;
		String generalContacts =getGeneralContacts();
		if(!StringUtils.isEmpty(generalContacts)){
			String[] contactsArrays = generalContacts.split(",");
			for(String conMember:contactsArrays){
				// Compares whole pieces, so "12" does not match a stored "123".
				if(memberId.equals(conMember)){
					return true;
				}
			}
		}
		return exist;
	}

	/**
	 * 判断联系人是否存在.
	 * @param memberId
	 * @return
	 */
	public boolean containsVoipCustomContact(String memberId){

		boolean exist=false;
		List customContactList =getVoipCustomContacts();
		if(!Nulls.isEmptyCollection(customContactList)){

			if(customContactList!=null&&customContactList.size()>0){

				for(int i=0;i<customContactList.size();i++){
					String conMember=(String)customContactList.get(i);
					if(memberId.equals(conMember)){
						return true;
					}
				}
			}


		}
		return exist;
	}
	/**
	 * 记录下载
	 * @param id
	 */
	public void appendDownloadId(long id){
		// Semicolon-terminated log: ids 12 then 34 give "12;34;".
		editor.putString(LoginUtil.getMemberID() + "_downloadId", SharePreferenceUtil.this.getDownloadId() + String.valueOf(id) + ";");
		editor.commit();
	}

	/**
	 * 悬浮窗配置.
	 * @return 是否启用悬浮窗.
	 */
	public boolean isFloatWindowEnabled(){
		// Global, not per member; reads as enabled until setFloatWindow stores false.
		return prefs.getBoolean("float_window", true);
	}

	public void setFloatWindow(boolean enalbe){
		editor.putBoolean("float_window", enalbe);
		editor.commit();
	}

	// ---- the same lists under the names their callers use ----

	/** The member ids of the general (common) contacts, "a,b,". */
	public String getGeneralContactIds() {
		return getGeneralContacts();
	}

	public String getVoipMemberIds() {
		// Returns the general-contact list, the same value as getGeneralContactIds, not the
		// meeting list.
		return getGeneralContacts();
	}

	public boolean isGeneralContact(String memberId) {
		return containsGeneralContact(memberId);
	}

	public boolean isCommonContact(String memberId) {
		return containsGeneralContact(memberId);
	}

	public void addCommonContact(String memberId) {
		addGeneralContact(memberId);
	}

	public void saveAddedFriendId(String memberId) {
		addGeneralContact(memberId);
	}

	/** Adds the ids of a comma list. */
	public void saveCommonContactIds(String memberIds) {
		// Stores the text as one entry plus a comma, so "a,b" becomes "a,b," and later splits into
		// two ids.
		addGeneralContact(memberIds);
	}

	/** The numbers typed in for meetings. */
	public List getVoipNums() {
		// Returns the same list as getVoipCustomContacts.
		return getVoipCustomContacts();
	}

	public boolean containsVoipNum(String num) {
		return containsVoipCustomContact(num);
	}

	public void removeVoipNum(String num) {
		removeVoipCustomContact(num);
	}

	public void deleteVoipNum(String num) {
		removeVoipCustomContact(num);
	}

	public void putDownloadId(long id) {
		appendDownloadId(id);
	}

	public void setLongValue(long id) {
		appendDownloadId(id);
	}

	public boolean isShowDesktopFloat() {
		return isFloatWindowEnabled();
	}
}
