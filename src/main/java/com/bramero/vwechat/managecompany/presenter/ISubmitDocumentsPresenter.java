/*
 * Document upload contract: choose a file, preview it and upload it, with activity results
 * delivered through IActivityResult.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface ISubmitDocumentsPresenter extends IActivityResult{
    void chooseFile();

    void uploadDocuments();

    void previewDocument();
}
