/*
 * Declares another empty public class, holding no state or behavior.
 */
package com.bramero.vwechat.mail;

public class MailOutBook {
}
