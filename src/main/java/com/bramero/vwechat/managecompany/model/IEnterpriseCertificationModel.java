/*
 * Declares a certification load request and a submit request that accepts an object of any type.
 */
package com.bramero.vwechat.managecompany.model;

public interface IEnterpriseCertificationModel {
    void initCertification();

    void submitCertification(Object companyBase);
}
