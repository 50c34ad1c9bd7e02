/*
 * Combines the toast and loading callbacks into one view contract for requests.
 */
package com.bramero.vwechat.network.view;

public interface RequestView extends OnToast ,OnLoading{
}
