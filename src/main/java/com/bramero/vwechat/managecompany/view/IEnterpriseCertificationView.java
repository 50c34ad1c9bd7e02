/*
 * Certification form view that reports whether the licence and ID card are uploaded, submits,
 * clears itself, and can be disabled through IDisableClick.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

public interface IEnterpriseCertificationView extends RequestView, IDisableClick
{
    void submitCertification();
    
    boolean isLicenseUploaded();
    
    boolean isIdCardUploaded();
    
    void clearForm();
}
