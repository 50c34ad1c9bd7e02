/*
 * Declares an empty public class with no fields or methods.
 */
package com.bramero.vwechat.mail;

public class MailDraftbox {
}
