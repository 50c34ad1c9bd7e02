/*
 * Declares lookups for one application's detail, application labels and desk applications; every
 * method returns void and delivers its result through the given IRequestListener.
 */
package com.bramero.vwechat.work.common.model;

import com.bramero.vwechat.network.listener.IRequestListener;

public interface WorkAppModel {

    void getApplicationDetail(String appId, IRequestListener callback);

    void getApplicationLabels(IRequestListener callback);

    void getDeskPreApplications(IRequestListener callback);

    void getDeskApplications(IRequestListener callback);
}
