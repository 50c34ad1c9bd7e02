/*
 * Declares the callbacks a view implements to receive lists of EmPackage and message text.
 */
package com.bramero.emotionpage.emview.view;

import com.bramero.emotionpage.bean.EmPackage;

import java.util.LinkedHashMap;
import java.util.List;

public interface IEmviewlayout {
    /**
     * The LinkedHashMap type guarantees iteration follows the order entries were inserted.
     */
    void setTabView(List<EmPackage> package1, LinkedHashMap<String,Integer> pageSizeMap);
    void setEmtionView(List<EmPackage> package1);
    void ShowToast(String msg);
}
