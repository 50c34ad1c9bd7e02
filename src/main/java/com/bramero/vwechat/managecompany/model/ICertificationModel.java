/*
 * Declares the operations of enterprise certification, from saving company data and documents to
 * submitting.
 */
package com.bramero.vwechat.managecompany.model;

public interface ICertificationModel {

    void saveEnterpriseInfo(final Object bean);

    void initCertification();

    void saveDocuments(final String docDes);

    void updateDocuments(final String url);

    void submitCertification();
}
