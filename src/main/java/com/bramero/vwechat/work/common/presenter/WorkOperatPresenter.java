/*
 * Declares one operation on a CollectionAppDTO application, returning nothing.
 */
package com.bramero.vwechat.work.common.presenter;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public interface WorkOperatPresenter {

    void operateApplication(CollectionAppDTO application);

}
