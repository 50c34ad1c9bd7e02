/*
 * Empty presenter interface; it declares no methods, so implementers owe nothing.
 */
package com.bramero.vwechat.work.common.presenter;

public interface WorkAppPresenter {

}
