/*
 * Declares an empty abstract base class with no members or behaviour.
 */
package com.bramero.vwechat.contact.select.view;

public abstract class SelectViewBase {
}
