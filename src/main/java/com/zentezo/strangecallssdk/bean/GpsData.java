/*
 * Holds one location fix; SaveLocationCallback writes both fields to the settings as text.
 */
package com.zentezo.strangecallssdk.bean;

/**
 * 描述：经纬度信息
 */
public class GpsData {
    public double latitude;
    public double longitude;
}
