/*
 * Declares an empty marker interface for address status types.
 */
package com.bramero.vwechat.ui.address.db;

public interface IAddressStatus {
}
