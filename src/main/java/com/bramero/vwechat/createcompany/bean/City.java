package com.bramero.vwechat.createcompany.bean;

/**
 * A city of the region list a company is created in (CityModel).
 */
public class City {
}
