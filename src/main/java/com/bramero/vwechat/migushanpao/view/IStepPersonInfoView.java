/*
 * Contract for a screen that shows and edits height, weight, sex and target, plus the network-view
 * callbacks inherited from INetworkView; only weight is a double.
 */
package com.bramero.vwechat.migushanpao.view;

import com.bramero.vwechat.network.view.INetworkView;

public interface IStepPersonInfoView extends INetworkView {
    void onBack();
    void setHeight(int height);
    void setWeight(double weight);
    void setSex(int sex);
    void setTarget(int target);

    int getHeight();
    double getWeight();
    int getSex();
    int getTarget();

}
