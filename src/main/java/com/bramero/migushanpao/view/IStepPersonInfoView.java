/*
 * Extends RequestView with paired setters and getters for sex, height, weight and target, plus
 * onBack; only weight is a double.
 */
package com.bramero.migushanpao.view;

import com.bramero.migushanpao.network.view.RequestView;

public interface IStepPersonInfoView extends RequestView {
    void setSex(int sex);

    void setHeight(int height);

    void setWeight(double weight);

    void setTarget(int target);

    int getSex();

    int getTarget();

    int getHeight();

    double getWeight();
    void onBack();
}
