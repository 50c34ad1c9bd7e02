/*
 * Contract for holding a city list and remembering which entry was selected by its position.
 */
package com.bramero.vwechat.createcompany.model;

import com.bramero.vwechat.createcompany.bean.City;

import java.util.List;

public interface ICityModel {
    List<City> getCities();

    void init(List<City> cities);

    void selectCity(int position);

    City getSelectCity();
}
