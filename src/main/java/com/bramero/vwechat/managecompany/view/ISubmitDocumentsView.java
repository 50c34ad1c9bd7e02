/*
 * Request view for one document upload that takes the document's Uri and name and reports whether
 * it is uploaded.
 */
package com.bramero.vwechat.managecompany.view;

import android.net.Uri;

import com.bramero.vwechat.network.view.RequestView;

public interface ISubmitDocumentsView extends RequestView
{
    boolean isDocumentUploaded();
    
    void setDocumentUri(Uri i);
    
    void setDocumentName(String s);
}
