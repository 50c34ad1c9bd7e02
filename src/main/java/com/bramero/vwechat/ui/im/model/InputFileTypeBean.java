/*
 * Parses an accept string into flags for which pickers to offer (camera, file, image, video) and a
 * normalized accept type. The constructor sets every field, and the setters can override them
 * afterwards.
 */
package com.bramero.vwechat.ui.im.model;

import com.bramero.vwechat.NotProguard;
import com.rennodor.utils.StringUtils;

/**
 * 输入文件类型bean
 *
 */
@NotProguard
public class InputFileTypeBean {
	private static final String TYPE_IMAGE = "image";
	private static final String TYPE_IMAGE_ALL = "image/*";
	private static final String TYPE_IMAGE_FILE = "image/file";
	private static final String TYPE_IMAGE_CAMERA = "image/camera";

	private static final String TYPE_VIDEO = "video";
	private static final String TYPE_VIDEO_ALL = "video/*";
	private static final String TYPE_VIDEO_FILE = "video/file";
	private static final String TYPE_VIDEO_CAMERA = "video/camera";

	/**
	 * 是否显示拍照
	 */
	private boolean isCamera;
	/**
	 * 是否显示文件
	 */
	private boolean isFile;
	/**
	 * 是否显示图片
	 */
	private boolean isImage;
	/**
	 * 是否显示视频
	 */
	private boolean isVideo;
	private String acceptType;


	/**
	 * One leading "[" and one trailing "]" are stripped. Null or empty input becomes "*", which
	 * turns on all four flags.
	 */
	public InputFileTypeBean(String aceept){
		if(aceept != null) {
			if (aceept.startsWith("[")) {
				aceept = aceept.substring(1);
			}
			if (aceept.endsWith("]")) {
				aceept = aceept.substring(0, aceept.length() - 1);
			}
		}
		if(StringUtils.isEmpty(aceept)){
			aceept = "*";
		}
		acceptType = aceept;

		if("*".equals(aceept)){
			isImage = true;
			isCamera = true;
			isVideo = true;
			isFile = true;
			acceptType = String.format("%s;%s", TYPE_IMAGE_ALL, TYPE_VIDEO_ALL);
		}else {
			String accept = aceept.toLowerCase();
			if(accept.contains(TYPE_IMAGE_ALL)){
				isImage = true;
				isCamera = true;
				isFile = true;
			}else{
				isImage = accept.contains(TYPE_IMAGE);
			}

			if(accept.contains(TYPE_VIDEO_ALL)){
				isVideo = true;
				isCamera = true;
				isFile = true;
			}else{
				isVideo = accept.contains(TYPE_VIDEO);
			}

			// The explicit file or camera subtypes turn on these flags only when no wildcard has
			// already set them.
			if(!isFile){
				isFile = accept.contains(TYPE_IMAGE_FILE)
						|| accept.contains(TYPE_VIDEO_FILE)
				;
			}

			if(!isCamera) {
				isCamera = accept.contains(TYPE_VIDEO_CAMERA)
						|| accept.contains(TYPE_IMAGE_CAMERA)
				;
			}
			acceptType = accept
					.replaceAll(TYPE_IMAGE_FILE, TYPE_IMAGE_ALL)
					.replaceAll(TYPE_IMAGE_CAMERA, TYPE_IMAGE_ALL)
					.replaceAll(TYPE_VIDEO_CAMERA, TYPE_VIDEO_ALL)
					.replaceAll(TYPE_VIDEO_FILE, TYPE_VIDEO_ALL)
			;
		}
	}


	public String getAcceptType() {
		return acceptType;
	}

	public boolean isCamera() {
		return isCamera;
	}

	public boolean isFile() {
		return isFile;
	}

	public boolean isImage() {
		return isImage;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setAcceptType(String acceptType) {
		this.acceptType = acceptType;
	}

	public void setCamera(boolean camera) {
		isCamera = camera;
	}

	public void setFile(boolean file) {
		isFile = file;
	}

	public void setImage(boolean image) {
		isImage = image;
	}

	public void setVideo(boolean video) {
		isVideo = video;
	}
}
