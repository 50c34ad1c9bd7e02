/*
 * Combines the toast and loading callbacks into one view contract for network tasks.
 */
package com.bramero.vwechat.network.view;

public interface INetworkView extends IToastView, ILoadingView {

}
