/*
 * View contract for an enterprise details form that exposes most text fields as setter and getter
 * pairs, with region only settable. It also has two calls that pass raw province and city lists to
 * the view for display.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

import java.util.List;

public interface IEnterEnterpriseInfoView extends RequestView
{
    void setCompanyName(String name);
    
    void setLegalPerson(String name);
    
    String getCompanyName();
    
    /**
     * The list is a raw List, so its element type is not checked at compile time, and the same
     * holds for showCityList.
     */
    void showProvinceList(List provinceList);
    
    String getLegalPerson();
    
    void setEmail(String email);
    
    void setContactPhone(String cPhone);
    
    String getContactPhone();
    
    String getEmail();
    
    void setAddress(String address);
    
    void setRegion(String region);
    
    void showCityList(List cityList);
    
    String getAddress();
}
