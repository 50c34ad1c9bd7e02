/*
 * Operations a view exposes to refresh, go back and receive StepLikeShowBean items for display.
 */
package com.bramero.migushanpao.view;

import com.bramero.migushanpao.bean.StepLikeShowBean;

import java.util.List;

public interface IStepLikeDetailView {
    void refresh();

    void onBack();

    void setLikeList(List<StepLikeShowBean> beans);
}
