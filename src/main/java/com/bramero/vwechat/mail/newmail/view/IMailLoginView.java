/*
 * Login screen contract: loading dialog control plus the entered account and password.
 */
package com.bramero.vwechat.mail.newmail.view;

public interface IMailLoginView {
   void showLoadingDialog();

   void dismissLoadingDialog();

   String getAccount();

   String getPassword();
}
