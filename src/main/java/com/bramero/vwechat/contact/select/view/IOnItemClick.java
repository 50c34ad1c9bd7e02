/*
 * Single-method callback interface that hands one item to its implementer.
 */
package com.bramero.vwechat.contact.select.view;

public interface IOnItemClick {
    /**
     * The item is an untyped Object, so implementers cast it themselves.
     */
    void onItemClick(Object item);
}
