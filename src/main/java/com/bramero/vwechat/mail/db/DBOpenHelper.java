/*
 * Defines the SQLite schema for the mail module: column-name constants for four tables (received
 * mail, outbox, drafts and contacts), the CREATE statements built from them, and the create and
 * upgrade callbacks that SQLiteOpenHelper runs when the database is opened. The constants are
 * package-visible so the service classes in this package can address columns by the same names, as
 * DatabaseContactService does for tb_contact. onCreate builds every table in its newest shape.
 * onUpgrade brings older files forward through version-gated steps, and each step is guarded so
 * one failing statement does not stop the rest.
 */
package com.bramero.vwechat.mail.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.mail.model.MailConfigModel;

@NotProguard
class DBOpenHelper extends SQLiteOpenHelper {
	// 表名
	static final String TB_EMAIL = "tb_email";
	// 表字段变量
	static final String EMAIL_UID = "uid";
	/**
	 * "_id" here is a plain text column, not an integer primary key; the version-8 upgrade step
	 * matches it against the user name, so rows are keyed by account.
	 */
	static final String EMAIL_ID = "_id";
	static final String EMAIL_MESSAGEID = "messageID";
	static final String EMAIL_REPLYSIGN = "replysign";
	static final String EMAIL_HTML = "html";
	static final String EMAIL_NEWS = "news";
	// 密码邮件状态
	static final String EMAIL_PWDTYPE = "pwdType";
	static final String EMAIL_FROM = "fromBody";
	static final String EMAIL_TO = "toBody";
	static final String EMAIL_BCC = "bccBody";
	static final String EMAIL_CC = "ccBody";
	static final String EMAIL_SUBJECT = "subject";
	static final String EMAIL_SENTDATA = "sentdata";
	static final String EMAIL_CONTENT = "content";
	static final String EMAIL_SIZE = "size";
	static final String EMAIL_CHARSET = "charset";
	static final String EMAIL_ATTACHMENT = "attachment";
	static final String EMAIL_PATH = "path";

	/**
	 * No column has a key or unique constraint, so duplicate rows are kept unless callers prevent
	 * them. SQLite ignores the (2) in integer(2) and gives these columns INTEGER affinity. The uid
	 * and path columns exist only in this table.
	 */
	private static final String CREATE_TABLE_EMAIL = "CREATE TABLE " + TB_EMAIL
			+ "(" + EMAIL_UID + " text, " + EMAIL_ID + " text, "
			+ EMAIL_MESSAGEID + " text, " + EMAIL_REPLYSIGN + " integer(2), "
			+ EMAIL_HTML + " integer(2), " + EMAIL_NEWS + " integer(2), "
			+ EMAIL_PWDTYPE + " integer(2), " + EMAIL_FROM + " text, "
			+ EMAIL_TO + " text," + EMAIL_BCC + " text," + EMAIL_CC + " text,"
			+ EMAIL_SUBJECT + " text," + EMAIL_SENTDATA + " text,"
			+ EMAIL_CONTENT + " text," + EMAIL_SIZE + " text," + EMAIL_CHARSET
			+ " text," + EMAIL_PATH + " text," + EMAIL_ATTACHMENT + " text)";

	/**
	 * Uses the same column names as tb_email except uid and path, so code that reads a column by
	 * name works on both tables.
	 */
	static final String TB_EMAIL_OUTBOOK = "tb_email_outbook";
	static final String EMAIL_OUTBOOK_ID = "_id";
	static final String EMAIL_OUTBOOK_MESSAGEID = "messageID";
	static final String EMAIL_OUTBOOK_REPLYSIGN = "replysign";
	static final String EMAIL_OUTBOOK_HTML = "html";
	static final String EMAIL_OUTBOOK_NEWS = "news";
	// 密码邮件状态
	static final String EMAIL_OUTBOOK_PWDTYPE = "pwdType";
	static final String EMAIL_OUTBOOK_FROM = "fromBody";
	static final String EMAIL_OUTBOOK_TO = "toBody";
	static final String EMAIL_OUTBOOK_BCC = "bccBody";
	static final String EMAIL_OUTBOOK_CC = "ccBody";
	static final String EMAIL_OUTBOOK_SUBJECT = "subject";
	static final String EMAIL_OUTBOOK_SENTDATA = "sentdata";
	static final String EMAIL_OUTBOOK_CONTENT = "content";
	static final String EMAIL_OUTBOOK_SIZE = "size";
	static final String EMAIL_OUTBOOK_CHARSET = "charset";
	static final String EMAIL_OUTBOOK_ATTACHMENT = "attachment";

	private static final String CREATE_TABLE_EMAIL_OUTBOOK = "CREATE TABLE "
			+ TB_EMAIL_OUTBOOK + "(" + EMAIL_OUTBOOK_ID + " text, "
			+ EMAIL_OUTBOOK_MESSAGEID + " text, " + EMAIL_OUTBOOK_REPLYSIGN
			+ " integer(2), " + EMAIL_OUTBOOK_HTML + " integer(2), "
			+ EMAIL_OUTBOOK_NEWS + " integer(2), " + EMAIL_OUTBOOK_PWDTYPE
			+ " integer(2), " + EMAIL_OUTBOOK_FROM + " text, "
			+ EMAIL_OUTBOOK_TO + " text," + EMAIL_OUTBOOK_BCC + " text,"
			+ EMAIL_OUTBOOK_CC + " text," + EMAIL_OUTBOOK_SUBJECT + " text,"
			+ EMAIL_OUTBOOK_SENTDATA + " text," + EMAIL_OUTBOOK_CONTENT
			+ " text," + EMAIL_OUTBOOK_SIZE + " text," + EMAIL_OUTBOOK_CHARSET
			+ " text," + EMAIL_OUTBOOK_ATTACHMENT + " text)";

	/**
	 * Matches the outbox table and adds a savesource integer column.
	 */
	static final String TB_EMAIL_DRAFTBOX = "tb_email_draftbox";
	static final String EMAIL_DRAFTBOX_ID = "_id";
	static final String EMAIL_DRAFTBOX_MESSAGEID = "messageID";
	static final String EMAIL_DRAFTBOX_REPLYSIGN = "replysign";
	static final String EMAIL_DRAFTBOX_HTML = "html";
	static final String EMAIL_DRAFTBOX_NEWS = "news";
	// 密码邮件状态
	static final String EMAIL_DRAFTBOX_PWDTYPE = "pwdType";
	static final String EMAIL_DRAFTBOX_SAVESOURCE = "savesource";
	static final String EMAIL_DRAFTBOX_FROM = "fromBody";
	static final String EMAIL_DRAFTBOX_TO = "toBody";
	static final String EMAIL_DRAFTBOX_BCC = "bccBody";
	static final String EMAIL_DRAFTBOX_CC = "ccBody";
	static final String EMAIL_DRAFTBOX_SUBJECT = "subject";
	static final String EMAIL_DRAFTBOX_SENTDATA = "sentdata";
	static final String EMAIL_DRAFTBOX_CONTENT = "content";
	static final String EMAIL_DRAFTBOX_SIZE = "size";
	static final String EMAIL_DRAFTBOX_CHARSET = "charset";
	static final String EMAIL_DRAFTBOX_ATTACHMENT = "attachment";

	private static final String CREATE_TABLE_EMAIL_DRAFTBOX = "CREATE TABLE "
			+ TB_EMAIL_DRAFTBOX + "(" + EMAIL_DRAFTBOX_ID + " text, "
			+ EMAIL_DRAFTBOX_MESSAGEID + " text, " + EMAIL_DRAFTBOX_REPLYSIGN
			+ " integer(2), " + EMAIL_DRAFTBOX_HTML + " integer(2), "
			+ EMAIL_DRAFTBOX_NEWS + " integer(2), " + EMAIL_DRAFTBOX_PWDTYPE
			+ " integer(2), " + EMAIL_DRAFTBOX_SAVESOURCE + " integer(2), "
			+ EMAIL_DRAFTBOX_FROM + " text, " + EMAIL_DRAFTBOX_TO + " text,"
			+ EMAIL_DRAFTBOX_BCC + " text," + EMAIL_DRAFTBOX_CC + " text,"
			+ EMAIL_DRAFTBOX_SUBJECT + " text," + EMAIL_DRAFTBOX_SENTDATA
			+ " text," + EMAIL_DRAFTBOX_CONTENT + " text,"
			+ EMAIL_DRAFTBOX_SIZE + " text," + EMAIL_DRAFTBOX_CHARSET
			+ " text," + EMAIL_DRAFTBOX_ATTACHMENT + " text)";

	// 联系人接收邮件数据模型
	static final String TB_CONTACT = "tb_contact";
	static final String CONTACT_ID = "_id";
	// 联系人名称
	static final String CONTACT_NAME = "contact_name";
	// 邮件地址
	static final String CONTACT_EMAIL = "email";
	// 创建时间
	static final String CONTACT_TIME = "time";
	/**
	 * The declared type "long" contains none of SQLite's affinity keywords, so time gets NUMERIC
	 * affinity and still sorts by number in the contact queries that order by time.
	 */
	private static final String CREATE_TABLE_CONTACT = "CREATE TABLE "
			+ TB_CONTACT + "(" + CONTACT_ID + " text, " + CONTACT_TIME
			+ " long, " + CONTACT_NAME + " text, " + CONTACT_EMAIL + " text)";
	/**
	 * Names the first of the spare columns that addExtraColumn adds to every table.
	 */
	public static final String DATA1_DELETE = "data1";

	/**
	 * Passes a null cursor factory. SQLiteOpenHelper compares the version given here with the
	 * stored version to choose between onCreate and onUpgrade.
	 */
	public DBOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	// 预留扩展字段 data1 ~ data8
	private void addExtraColumn(SQLiteDatabase db, String tableName) {
		// Runs eight ALTER statements, for data1 to data8. A second run on the same table fails on
		// the first duplicate column, so each caller runs it once, right after that table's
		// CREATE.
		for (int i = 1; i <= 8; i++) {
			db.execSQL("ALTER TABLE " + tableName + " add column  data" + i + " TEXT");
		}
	}

	/**
	 * Runs only when the file has no schema yet. The CREATE strings already hold every column
	 * added later, so a fresh install skips all upgrade steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		db.execSQL(CREATE_TABLE_EMAIL);
		addExtraColumn(db, TB_EMAIL);
		db.execSQL(CREATE_TABLE_EMAIL_OUTBOOK);
		addExtraColumn(db, TB_EMAIL_OUTBOOK);
		db.execSQL(CREATE_TABLE_EMAIL_DRAFTBOX);
		addExtraColumn(db, TB_EMAIL_DRAFTBOX);
		db.execSQL(CREATE_TABLE_CONTACT);
		addExtraColumn(db, TB_CONTACT);
	}

	/**
	 * The range checks are cumulative: going from 4 to 9 runs the steps for versions 4, 5 and 6 in
	 * order, then the version-9 step. Each step catches SQLException, so a table or column that
	 * already exists is logged and passed over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本2以下的升级到现版本，则增加TB_EMAIL_OUTBOOK表
		if (oldVersion <= 2 && newVersion > 2) {
			// CREATE and addExtraColumn share one try, so if the table already exists, its spare
			// columns are not added a second time.
			try {
				db.execSQL(CREATE_TABLE_EMAIL_OUTBOOK);
				addExtraColumn(db, TB_EMAIL_OUTBOOK);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// 版本3以下的升级到现版本，则增加TB_EMAIL_DRAFTBOX表
		if (oldVersion <= 3 && newVersion > 3) {
			try {
				db.execSQL(CREATE_TABLE_EMAIL_DRAFTBOX);
				addExtraColumn(db, TB_EMAIL_DRAFTBOX);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		// 版本4以下的升级到现版本，则增加pwdType、savesource字段
		if (oldVersion <= 4 && newVersion > 4) {
			// Each ALTER has its own try, so a column already present in one table does not skip
			// the others.
			try {
				db.execSQL("ALTER TABLE " + TB_EMAIL
						+ " add column pwdType integer(2)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE " + TB_EMAIL_DRAFTBOX
						+ " add column pwdType integer(2)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE " + TB_EMAIL_DRAFTBOX
						+ " add column savesource integer(2)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE " + TB_EMAIL_OUTBOOK
						+ " add column pwdType integer(2)");
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		// 版本5以下的升级到现版本
		if (oldVersion <= 5 && newVersion > 5) {
			// tb_email gains uid and path in this step; CREATE_TABLE_EMAIL already has them for
			// new installs.
			try {
				db.execSQL("ALTER TABLE " + TB_EMAIL
						+ " add column uid text");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE " + TB_EMAIL
						+ " add column path text");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// 版本6以下的升级到现版本
		if (oldVersion <= 6 && newVersion > 6) {
			try {
				// The contact table created here already includes contact_name. On a 6-to-9
				// upgrade, the later ALTER that adds it throws a duplicate-column error, which is
				// caught.
				db.execSQL(CREATE_TABLE_CONTACT);
				addExtraColumn(db, TB_CONTACT);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Runs only when the target is exactly 8, not when an upgrade passes through 8 to a later
		// version. It removes the tb_email rows whose _id equals the name from
		// MailConfigModel.getUserName(), passed as a bound argument.
		if (newVersion == 8) {
			String[] name = {MailConfigModel.getUserName()};
			db.execSQL("delete from " + TB_EMAIL + " where " + EMAIL_ID + "=?", name);
		}

		// When upgrading to 9, removes that user's contact rows by _id, then ensures the
		// contact_name column exists.
		if (newVersion == 9) {
			String[] name = {MailConfigModel.getUserName()};
			db.execSQL("delete from " + TB_CONTACT + " where " + CONTACT_ID + "=?", name);
			try {
				db.execSQL("ALTER TABLE " + TB_CONTACT
						+ " add column contact_name text");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 数据库降级时不做任何处理
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
