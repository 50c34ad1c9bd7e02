/*
 * Declares a package-private interface with no members, so implementing it requires no methods.
 */
package com.bramero.vwechat.addressbook.presenter;

interface IUpdateTaskPresenter {
}
