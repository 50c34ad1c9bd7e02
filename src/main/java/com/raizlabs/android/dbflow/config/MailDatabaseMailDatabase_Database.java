/*
 * Registers the mail database with DBFlow. The draftbox, inbox and outbox model adapters are added
 * to this definition and to the shared DatabaseHolder. The overrides fix the database name to mail
 * at version 1, with consistency checks, backup and foreign-key support turned off.
 */
package com.raizlabs.android.dbflow.config;

import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.db.OutboxModel_Table;

public final class MailDatabaseMailDatabase_Database extends DatabaseDefinition {
  public MailDatabaseMailDatabase_Database(DatabaseHolder holder) {
    addModelAdapter(new DraftboxModel_Table(this), holder);
    addModelAdapter(new InboxModel_Table(this), holder);
    addModelAdapter(new OutboxModel_Table(this), holder);
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return MailDatabase.class;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    return "mail";
  }

  @Override
  public final int getDatabaseVersion() {
    // DBFlow compares this number with the version stored on the device to decide on upgrades, so
    // schema changes need it raised.
    return 1;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }
}
