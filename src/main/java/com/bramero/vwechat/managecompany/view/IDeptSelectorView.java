/*
 * Declares no members of its own; it only inherits IManageEntranceView's contract.
 */
package com.bramero.vwechat.managecompany.view;

public interface IDeptSelectorView extends IManageEntranceView {

}
