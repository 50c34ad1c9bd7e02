/*
 * Shows the title bar and search layout of the assigned MailMainActivity; activity must be set
 * before run.
 */
package com.bramero.vwechat.mail.newmail.view.impl;

import android.view.View;

class ShowSearchRunnable implements Runnable {
      MailMainActivity activity;
      @Override
      public void run() {
         activity.titleLayout.setVisibility(View.VISIBLE);
         activity.searchLayout.setVisibility(View.VISIBLE);
      }
   }
