package com.bramero.vwechat.contact.personaldetail.model;

import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

/**
 * Contract for a member's detail screen: the member's record, texts built from filled fields,
 * adding the member to the phone's contacts, and calls whose outcome arrives through an
 * IRequestListener.
 */
public interface IPersonalDetailModel {
    void GetVoipPermission(IRequestListener listener);
    void IPCallAbout(IRequestListener listener);
    WeixinInfo getWeixinInfo();
    String buildShareText(List fields,String companyName);
    String buildDetailText(List fields,String departmentName);
    void addToContacts();
    List getFilledFields();
    void saveNumToCommon(IRequestListener listener);
}
