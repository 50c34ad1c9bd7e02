/*
 * Contract the create-company presenter uses to read the entered user, company and city names and
 * to drive this screen's dialogs, navigation and name checks.
 */
package com.bramero.vwechat.createcompany.view;

import com.bramero.vwechat.network.view.RequestView;

import java.util.List;

public interface ICreateCompanyView extends RequestView {
   
	public void gotoLogin();
	public String getCompanyName();
	public String getUserName();
	public void showCityChoice(List cityList);
	public String getCityName();
	public void checkSensitiveName(String name, String string, String company);
	public void setCompanyName(String company);
	public void setCity(String city);
	public void onNoData();
}
