/*
 * Main mail screen contract for replacing the drawer's item labels.
 */
package com.bramero.vwechat.mail.newmail.view;

public interface IMailMainView {
   void updateDrawerList(String[] listStr);
}
