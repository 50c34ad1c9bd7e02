package com.bramero.vwechat.contact.personaldetail.presenter;

/**
 * Empty marker interface that declares no methods for implementers.
 */
public interface IPersonalDetailPresenter {
}
