/*
 * Like payload to send: the liker's phone number, the time and the user id. Equality and hashing
 * are based on likeTelNum, so a hash-based set keeps one bean per phone number.
 */
package com.bramero.migushanpao.bean;

/**
 * 点赞信息发送bean
 * 
 *
 */
public class StepLikeSendBean {
	private String likeTelNum;
	private String likeTime;
	private String userId;
	
	public StepLikeSendBean(){
		
	}

	public StepLikeSendBean(String likeTelNum, String likeTime, String userId) {
		super();
		this.likeTelNum = likeTelNum;
		this.likeTime = likeTime;
		this.userId = userId;
	}

	public String getLikeTelNum() {
		return likeTelNum;
	}

	public void setLikeTelNum(String likeTelNum) {
		this.likeTelNum = likeTelNum;
	}

	public String getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(String likeTime) {
		this.likeTime = likeTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equal when both beans carry the same non-null likeTelNum.
		if(this == obj){
			return true;
		}
		if(!(obj instanceof StepLikeSendBean)){
			return false;
		}
		if(likeTelNum != null && likeTelNum.equals(((StepLikeSendBean) obj).getLikeTelNum())){
			return true;
		}
		// With a null or different likeTelNum, this falls back to identity comparison.
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		int res = 0;
		try{
			// A null likeTelNum throws here. The exception is caught and logged, and 0 is
			// returned, which keeps the hash consistent with equals.
			res = getLikeTelNum().hashCode();
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
}
