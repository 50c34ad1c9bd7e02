/*
 * Requests the like list from the step model as soon as it is constructed and turns it into
 * entries for the like-detail view. The likeList JSON field is parsed into StepLikeBean records.
 * Records from the logged-in user's own number are dropped, and the rest are mapped from phone
 * number to like time. That map goes to the WeiXin service, which resolves the group members that
 * the view displays. A failed request leaves the view unchanged.
 */
package com.bramero.migushanpao.presenter.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepLikeBean;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepLikeDetailPrenenter;
import com.bramero.migushanpao.view.IStepLikeDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepLikeDetailPresenter implements IStepLikeDetailPrenenter {

    private IStepLikeDetailView view;

    public StepLikeDetailPresenter(IStepLikeDetailView view) {
        this.view = view;
        // Loading starts inside the constructor, so the view passed in must already accept
        // setLikeList calls.
        loadMore();
    }

    @Override
    public void loadMore() {
        StepCounterModel.getInstance().getLikeCharts(new IRequestListener() {
            @Override
            public void onSuccess(Object o) {
                List<StepLikeBean> lists = new ArrayList<>();
                try {
                    JSONObject js = (JSONObject) o;
                    lists = JSON.parseArray(js.getString("likeList"), StepLikeBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs whether or not parsing threw; lists then holds the initial empty
                    // list or whatever parseArray returned, possibly null, which the check below
                    // covers.
                    List<StepLikeShowBean> cpLists = new ArrayList<>();
                    Map<String, String> phoneBeanMap = new HashMap<>();
                    if (lists != null && lists.size() > 0) {
                        for (StepLikeBean phoneBean : lists) {
                            // The current user's own likes are excluded, and a phone number seen
                            // twice keeps only its last like time because the map key is
                            // overwritten.
                            if (!phoneBean.getTelNum().equals(Constant.loginName)) {
                                phoneBeanMap.put(phoneBean.getTelNum(), phoneBean.getLikeTime());
                            }
                        }
                        cpLists = Constant.getWeiXinService.getGroupMemberByPhones(phoneBeanMap);
                    }
                    view.setLikeList(cpLists);
                    cpLists.clear();
                }
            }

            @Override
            public void onFailed(Object o) {

            }
        });
    }

    @Override
    public void refresh() {

    }
}
