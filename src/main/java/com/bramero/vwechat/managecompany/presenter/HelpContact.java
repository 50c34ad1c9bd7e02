/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.bramero.vwechat.managecompany.presenter;

public interface HelpContact {
}
