package com.bramero.vwechat.mail.model;

import java.util.List;

class ReceiveEmailServer$10 implements Runnable {
   ReceiveEmailServer server;

   @Override
   public void run() {
      // Deletes every stored email for the account. Nothing is sent when the store is empty.
      List list = this.server.database.getEmailList();
      if(!list.isEmpty()) {
         this.server.database.deleteEmailList(this.server.mailAccount, list);
         this.server.cleanupListener.onEmailUpdate();
      }

   }
}
