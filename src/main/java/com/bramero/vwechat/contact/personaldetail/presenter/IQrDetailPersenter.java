package com.bramero.vwechat.contact.personaldetail.presenter;

/**
 * The actions of the QR-code person card.
 */
public interface IQrDetailPersenter {
    void shareToWeChat();

    void sendSms();

    void addFriend();

    void saveToContacts();
}
