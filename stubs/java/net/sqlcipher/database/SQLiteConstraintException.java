// Stands in for SQLCipher for Android's SQLiteConstraintException (a constraint failed).
package net.sqlcipher.database;

public class SQLiteConstraintException extends android.database.sqlite.SQLiteConstraintException {
    public SQLiteConstraintException(String message) {
        super(message);
    }
}
