/*
 * Common presenter contract: activity-result handling plus release, which the activity calls when
 * finishing.
 */
package com.bramero.vwechat.ui.im.config;

import com.bramero.vwechat.createcompany.model.IActivityResult;

interface MsgConfigContextPresenter extends IActivityResult {

    void release();
}
