/*
 * Builds the shared content of another app's share intent out of its extras. The object type is
 * read first: "image" and "webpage" each fill their own object, and only then are the title,
 * description and thumbnail read around it.
 */
package com.bramero.vwechat.sdk.openapi;

import android.os.Bundle;

import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.bramero.vwechat.sdk.message.VWTMediaMessage;
import com.bramero.vwechat.sdk.message.VWTWebpageObject;

/**
 * A share request from another app, as the extras of the intent that brings it: "_vwtmessage_title",
 * "_vwtmessage_description", "_vwtmessage_thumbdata", and "_vwtobject_type" ("image": "_vwtimage_data",
 * "_vwtimage_path", "_vwtimage_url"; "webpage": "_vwtwebpage_url").
 */
public class SendMessageToVWT {

	/**
	 * Read mediaMessage after construction: it is null when the share type is missing or is not
	 * one this class knows.
	 */
	public static class Req {
		public VWTMediaMessage mediaMessage;

		public Req(Bundle bundle) {
			String type = bundle.getString("_vwtobject_type");
			VWTMediaMessage.IMediaObject object;
			if ("image".equals(type)) {
				VWTImageObject image = new VWTImageObject();
				// All three image sources are read as given, and any of them may be null.
				image.imageData = bundle.getByteArray("_vwtimage_data");
				image.imagePath = bundle.getString("_vwtimage_path");
				image.imageUrl = bundle.getString("_vwtimage_url");
				object = image;
			} else if ("webpage".equals(type)) {
				VWTWebpageObject page = new VWTWebpageObject();
				page.webpageUrl = bundle.getString("_vwtwebpage_url");
				object = page;
			} else {
				// Returns before creating the message, so an unknown type leaves mediaMessage
				// null, and the title and the other extras are not read.
				return;
			}
			mediaMessage = new VWTMediaMessage();
			mediaMessage.title = bundle.getString("_vwtmessage_title");
			mediaMessage.description = bundle.getString("_vwtmessage_description");
			mediaMessage.thumbData = bundle.getByteArray("_vwtmessage_thumbdata");
			mediaMessage.mediaObject = object;
		}
	}
}
