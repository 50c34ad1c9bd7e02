/*
 * The single action a personal-info form asks of its presenter: submit.
 */
package com.bramero.migushanpao.presenter;

public interface IStepPersonInfoPresenter {
    void submit();
}
