package com.bramero.vwechat.sdk.message;

/**
 * A shared image: its bytes, a file path or an address (the first one set is used).
 */
public class VWTImageObject implements VWTMediaMessage.IMediaObject {
	public byte[] imageData;
	public String imagePath;
	public String imageUrl;
}
