package com.raizlabs.android.dbflow.config;

/**
 * The holder DBFlow's annotation processor makes from the @Database classes; FlowManager.init
 * loads it by this name.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new MailDatabaseMailDatabase_Database(this);
  }
}
