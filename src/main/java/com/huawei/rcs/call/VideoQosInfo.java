package com.huawei.rcs.call;

/**
 * Video QoS figures added to those inherited from AudioQosInfo. Setters are protected, so only
 * this package or subclasses fill them in. Every field reads 0 until it is set.
 */
public class VideoQosInfo extends AudioQosInfo {

	
	/**
	 * frame rate of send video.
	 */
	private int sendFrameRate;
	  
	/**
	 * frame rate of recv video.
	 */
	private int recvFrameRate;
	  
	/**
	 * resolution -- width of send video.
	 */
	private int sendResWidth;
	  
	/**
	 * resolution -- height of send video.
	 */
	private int sendResHeight;
	  
	/**
	 *  resolution -- width of recv video.
	 */
	private int recvResWidth;
	  
	/**
	 *  resolution -- height of recv video.
	 */
	private int recvResHeight;
	  
	/**
	 *  redundance rate of key frames.
	 */
	private int keyRedundanceRate;
	  
	/**
	 *  redundance rate of reference frames.
	 */
	
	private int refRedundanceRate;
	  
	/**
	 *  redundance rate of no-reference frames.
	 */
	
	private int noRefRedundanceRate;
	  
	/**
	 * count of packets lost in net transport.
	 */
	
	private int netLostPktCounts;

	/**
	 * Getter and setter names use the spelling FramRate while the fields use FrameRate, and
	 * callers must use the method spelling.
	 */
	public int getSendFramRate() {
		return sendFrameRate;
	}

	protected void setSendFramRate(int sendFrameRate) {
		this.sendFrameRate = sendFrameRate;
	}

	public int getRecvFramRate() {
		return recvFrameRate;
	}

	protected void setRecvFramRate(int recvFrameRate) {
		this.recvFrameRate = recvFrameRate;
	}

	public int getSendResWidth() {
		return sendResWidth;
	}



	protected void setSendResWidth(int sendResWidth) {
		this.sendResWidth = sendResWidth;
	}



	public int getSendResHeight() {
		return sendResHeight;
	}



	protected void setSendResHeight(int sendResHeight) {
		this.sendResHeight = sendResHeight;
	}



	public int getRecvResWidth() {
		return recvResWidth;
	}



	protected void setRecvResWidth(int recvResWidth) {
		this.recvResWidth = recvResWidth;
	}



	public int getRecvResHeight() {
		return recvResHeight;
	}



	protected void setRecvResHeight(int recvResHeight) {
		this.recvResHeight = recvResHeight;
	}



	public int getKeyRedundanceRate() {
		return keyRedundanceRate;
	}



	protected void setKeyRedundanceRate(int keyRedundanceRate) {
		this.keyRedundanceRate = keyRedundanceRate;
	}



	public int getRefRedundanceRate() {
		return refRedundanceRate;
	}



	protected void setRefRedundanceRate(int refRedundanceRate) {
		this.refRedundanceRate = refRedundanceRate;
	}



	public int getNoRefRedundanceRate() {
		return noRefRedundanceRate;
	}



	protected void setNoRefRedundanceRate(int noRefRedundanceRate) {
		this.noRefRedundanceRate = noRefRedundanceRate;
	}



	public int getNetLostPktCounts() {
		return netLostPktCounts;
	}



	protected void setNetLostPktCounts(int netLostPktCounts) {
		this.netLostPktCounts = netLostPktCounts;
	}

}
