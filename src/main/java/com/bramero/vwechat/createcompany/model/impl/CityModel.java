/*
 * Stores the list given to init and the last city picked by selectCity; getSelectCity returns null
 * until a pick succeeds.
 */
package com.bramero.vwechat.createcompany.model.impl;

import com.bramero.vwechat.createcompany.bean.City;
import com.bramero.vwechat.createcompany.model.ICityModel;

import java.util.List;

public class CityModel implements ICityModel {

    private List<City> cities;
    private City city;

    @Override
    public List<City> getCities() {
        return cities;
    }

    @Override
    public void init(List<City> cities) {
        this.cities = cities;
    }

    @Override
    public void selectCity(int position) {
        // A position past the end, or a call before init, changes nothing: with three cities,
        // selectCity(3) keeps the earlier pick.
        if (cities != null && cities.size() > position) {
            this.city = cities.get(position);
        }
    }

    @Override
    public City getSelectCity() {
        return city;
    }
}
