package com.bramero.vwechat.ui.voip.search.model;

import java.util.List;

/**
 * Keyword searches over recent calls, phone contacts and the company directory, plus a way to
 * reload the recent calls.
 */
public interface IVoipContactModel {

    List searchRecentCalls(String key);

    List searchLocalContacts(String key);

    List searchCompany(String key);

    List searchCompanyFiltered(String key);

    void refreshRecentCalls();

}
