/*
 * Turns a web file-input accept string into four flags (images allowed, videos allowed, file
 * picker allowed, camera allowed) plus a rewritten accept string. All of the parsing happens in
 * the constructor, and the getters then report its result. The setters overwrite single values
 * without re-deriving the others.
 */
package com.bramero.library_tbs.bean;

import com.bramero.library_tbs.webutil.WebStringUtils;

/**
 * File类型
 */
public class WebInputFileTypeBean {
    private static final String TYPE_IMAGE_ALL = "image/*";
    private static final String TYPE_IMAGE_FILE = "image/file";
    private static final String TYPE_IMAGE_CAMERA = "image/camera";
    private static final String TYPE_VIDEO_ALL = "video/*";
    private static final String TYPE_VIDEO_FILE = "video/file";
    private static final String TYPE_VIDEO_CAMERA = "video/camera";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_IMAGE = "image";

    /**
     * 输入传过来的类型
     */
    private String acceptType;
    /**
     * 是否为图片类型选择
     */
    private boolean isImage;
    /**
     * 是否为视频类型选择
     */
    private boolean isVideo;
    /**
     * 是否能够从文件列表选择
     */
    private boolean isFile;

    /**
     * 是否能够从拍摄选择
     */
    private boolean isCamera;

    public WebInputFileTypeBean(String acceptType) {
        if (acceptType != null) {
            if (acceptType.startsWith("[")) {
                acceptType = acceptType.substring(1);
            }
            if (acceptType.endsWith("]")) {
                acceptType = acceptType.substring(0, acceptType.length() - 1);
            }
        }

        // A null input, or one that is empty after stripping such as "[]", is treated as accepting
        // everything.
        if (WebStringUtils.isEmpty(acceptType)) {
            acceptType = "*";
        }

        this.acceptType = acceptType;

        if ("*".equals(acceptType)) {
            isFile = true;
            isCamera = true;
            isImage = true;
            isVideo = true;
            this.acceptType = String.format("%s;%s", TYPE_IMAGE_ALL, TYPE_VIDEO_ALL);
            return;
        }

        // Matching is done on a lower-cased copy, so the stored result is lower-case too.
        String s = acceptType.toLowerCase();

        // A media wildcard allows both the picker and the camera; without it a plain "image"
        // substring only marks the type and leaves the source flags to the checks below.
        if (s.contains(TYPE_IMAGE_ALL)) {
            isImage = true;
            isFile = true;
            isCamera = true;
        } else {
            isImage = s.contains(TYPE_IMAGE);
        }
        if (s.contains(TYPE_VIDEO_ALL)) {
            isVideo = true;
            isFile = true;
            isCamera = true;
        } else {
            isVideo = s.contains(TYPE_VIDEO);
        }
        // The OR keeps a source that a wildcard above already enabled.
        isFile = isFile || s.contains(TYPE_IMAGE_FILE) || s.contains(TYPE_VIDEO_FILE);
        isCamera = isCamera || s.contains(TYPE_VIDEO_CAMERA) || s.contains(TYPE_IMAGE_CAMERA);

        this.acceptType = s
                .replaceAll(TYPE_IMAGE_FILE, TYPE_IMAGE_ALL)
                .replaceAll(TYPE_IMAGE_CAMERA, TYPE_IMAGE_ALL)
                .replaceAll(TYPE_VIDEO_CAMERA, TYPE_VIDEO_ALL)
                .replaceAll(TYPE_VIDEO_FILE, TYPE_VIDEO_ALL);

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
