package com.bramero.vwechat.sdk.message;

/**
 * What another app shares into this one (work circle, chat): a title, a description, a thumbnail and the shared
 * object (an image or a web page).
 */
public class VWTMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
