/*
 * Declares a public class with no fields, constructors or methods beyond the default.
 */
package com.bramero.vwechat.mail.newmail.control;

public class SearchControlerMailImpl {
}
