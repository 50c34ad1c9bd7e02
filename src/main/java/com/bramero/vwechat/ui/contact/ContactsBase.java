/*
 * Empty abstract base type with no members, state or behaviour.
 */
package com.bramero.vwechat.ui.contact;

public abstract class ContactsBase {
}
