/*
 * Mutable holder for message-reminder settings with a no-argument constructor, an all-fields
 * constructor, getters, setters and a multi-line toString. RemindSetActivity reads the ring from
 * the instance held by VWeChatApplication and writes changes back through IMDao.saveRemindSetting.
 */
package com.bramero.vwechat.ui.theother;

import com.bramero.vwechat.NotProguard;

/**
* @ClassName: NewsInRemindBean 
* @Description: 消息提醒设置：铃声、声音、震动、勿扰模式及消息通知状态
*/
@NotProguard
public class NewsInRemindBean {
	private boolean newsNotice;// 最新消息通知
	private String ring; //铃声
	private boolean sound; //声音 开关
	private int noTrouble;  // 勿扰模式
	private boolean vibrate;  //震动 开关
    public NewsInRemindBean(){
    	
    }

	/**
	 * Parameter order differs from field order. Callers must pass ring, noTrouble, sound, vibrate,
	 * newsNotice, and the three booleans can be swapped without a compile error.
	 */
	public NewsInRemindBean(String ring, int noTrouble, boolean sound,
			boolean vibrate,boolean newsNotice) {
		this.ring = ring;
		this.noTrouble = noTrouble;
		this.sound = sound;
		this.vibrate = vibrate;
		this.newsNotice = newsNotice;
	}

	public int getNoTrouble() {
		return noTrouble;
	}

	public String getRing() {
		return ring;
	}

	public boolean isNewsNotice() {
		return newsNotice;
	}

	public boolean isSound() {
		return sound;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setNewsNotice(boolean newsNotice) {
		this.newsNotice = newsNotice;
	}

	public void setNoTrouble(int noTrouble) {
		this.noTrouble = noTrouble;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
    
   
	/**
	 * Puts each field on its own line, with a space before vibrate. For example, ring=a,
	 * noTrouble=0, sound=true, vibrate=false and newsNotice=true gives
	 * "ring=a\nnoTrouble=0\nsound=true\n vibrate=false\nnewsNotice=true".
	 */
	public String toString(){
		return "ring="+ ring + "\n" + "noTrouble="+ noTrouble+"\n"
				+ "sound="+sound +"\n vibrate="+vibrate+"\n" 
				+"newsNotice="+newsNotice;
	}
	
	

}
