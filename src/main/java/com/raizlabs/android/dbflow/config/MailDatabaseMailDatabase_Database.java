package com.raizlabs.android.dbflow.config;

import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.db.OutboxModel_Table;

public final class MailDatabaseMailDatabase_Database extends DatabaseDefinition {
  public MailDatabaseMailDatabase_Database(DatabaseHolder holder) {
    a(new DraftboxModel_Table(this), holder);
    a(new InboxModel_Table(this), holder);
    a(new OutboxModel_Table(this), holder);
  }

  @Override
  public final Class<?> g() {
    return MailDatabase.class;
  }

  @Override
  public final boolean c() {
    return false;
  }

  @Override
  public final boolean d() {
    return false;
  }

  @Override
  public final String j() {
    return "mail";
  }

  @Override
  public final int k() {
    return 1;
  }

  @Override
  public final boolean v() {
    return false;
  }
}
