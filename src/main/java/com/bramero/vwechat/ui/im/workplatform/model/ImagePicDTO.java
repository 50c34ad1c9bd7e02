/*
 * Parses station_id and station_img pairs from org.json objects into serializable records, one per
 * array element.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NotProguard
public class ImagePicDTO implements Serializable {

    private static final long serialVersionUID = -1033171403508068194L;

    private String station_id;

    private String station_img;



    public static ImagePicDTO parseFromJson(JSONObject obj) {
        ImagePicDTO dto = new ImagePicDTO();
        // optString does not throw when a key is missing; it returns a default string instead.
        dto.setStation_id(obj.optString("station_id"));
        dto.setStation_img(obj.optString("station_img"));
        return dto;
    }

    public static ArrayList<ImagePicDTO> parseFromJsonArray(JSONArray jsonarr) {
        ArrayList<ImagePicDTO> banners = new ArrayList<ImagePicDTO>();
        // An empty array gives an empty list. optJSONObject returns null for an element that is
        // not an object, and parseFromJson then throws NullPointerException on that null.
        for (int i = 0; i < jsonarr.length(); i++) {
            JSONObject json = jsonarr.optJSONObject(i);
            banners.add(parseFromJson(json));
        }
        return banners;
    }


    /**
	 * @return station_id
	 */
	public String getStation_id() {
		return station_id;
	}

	/**
	 * @return station_img
	 */
	public String getStation_img() {
		return station_img;
	}

	/**
	 * @param station_id
	 */
	public void setStation_id(String station_id) {
		this.station_id = station_id;
	}

	/**
	 * @param station_img
	 */
	public void setStation_img(String station_img) {
		this.station_img = station_img;
	}

}
