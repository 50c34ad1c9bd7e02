/*
 * Callback that receives a clicked item as an untyped Object, which receivers must cast.
 */
package com.bramero.migushanpao.view;

public interface OnItemClick {
    void onItemClick(Object obj);
}
