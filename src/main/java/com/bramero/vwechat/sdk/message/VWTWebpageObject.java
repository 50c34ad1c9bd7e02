package com.bramero.vwechat.sdk.message;

/**
 * A shared web page.
 */
public class VWTWebpageObject implements VWTMediaMessage.IMediaObject {
	public String webpageUrl;
}
