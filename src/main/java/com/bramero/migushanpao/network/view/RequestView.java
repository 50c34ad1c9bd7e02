/*
 * Combines the loading and message callbacks into one view contract.
 */
package com.bramero.migushanpao.network.view;

public interface RequestView extends OnLoading, OnToast {

}
