/*
 * Maps DraftboxModel objects to and from rows of the `draftbox` SQLite table for DBFlow. Static
 * Property constants name each column for building queries. Four converter instances turn the
 * header map, the single sender address, the address arrays and the attachment array into TEXT and
 * back. Writes go through the bind methods, which fill statement placeholders or ContentValues in
 * the column order of the matching SQL strings, and reads go through loadFromCursor. The `_id`
 * column is autoincrement: the plain insert leaves it out, and updateAutoIncrement copies the
 * generated key back onto the model.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Map;

import jodd.mail.EmailAddress;

/**
 * Adapter for one table. Every bind method, SQL string and the column array below must list
 * columns in the same order, or values land in the wrong placeholders.
 */
public final class DraftboxModel_Table extends ModelAdapter<DraftboxModel> {

  /**
   * Primary Key
   */
  public static final Property<Integer> _id = new Property<>(DraftboxModel.class, "_id");

  /**
   * The getter resolves the converter through the adapter that FlowManager has registered for the
   * model class, so the static property uses the adapter's converter field and does not build its
   * own. The cast holds only while that registered adapter is this class.
   */
  public static final TypeConvertedProperty<String, Map<String, String>> headers = new TypeConvertedProperty<String, Map<String, String>>(DraftboxModel.class, "headers", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        return ((DraftboxModel_Table) FlowManager.getModelAdapter(modelClass))
            .typeConverterMapConverter;
      }
    });

  public static final Property<String> addr = new Property<>(DraftboxModel.class, "addr");

  public static final Property<Long> uid = new Property<>(DraftboxModel.class, "uid");

  /**
   * Converts between a single EmailAddress and its TEXT form, using the adapter's single-address
   * converter.
   */
  public static final TypeConvertedProperty<String, EmailAddress> from_addr = new TypeConvertedProperty<String, EmailAddress>(DraftboxModel.class, "from_addr", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        return ((DraftboxModel_Table) FlowManager.getModelAdapter(modelClass))
            .typeConverterSEmailAddressConverter;
      }
    });

  /**
   * Recipient arrays use the multi-address converter. The to, cc and bcc columns all share the one
   * instance held by the adapter.
   */
  public static final TypeConvertedProperty<String, EmailAddress[]> to_addrs = new TypeConvertedProperty<String, EmailAddress[]>(DraftboxModel.class, "to_addrs", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        return ((DraftboxModel_Table) FlowManager.getModelAdapter(modelClass))
            .typeConverterMEmailAddressConverter;
      }
    });

  public static final TypeConvertedProperty<String, EmailAddress[]> cc_addrs = new TypeConvertedProperty<String, EmailAddress[]>(DraftboxModel.class, "cc_addrs", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        return ((DraftboxModel_Table) FlowManager.getModelAdapter(modelClass))
            .typeConverterMEmailAddressConverter;
      }
    });

  public static final TypeConvertedProperty<String, EmailAddress[]> bcc_addrs = new TypeConvertedProperty<String, EmailAddress[]>(DraftboxModel.class, "bcc_addrs", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        return ((DraftboxModel_Table) FlowManager.getModelAdapter(modelClass))
            .typeConverterMEmailAddressConverter;
      }
    });

  public static final Property<Integer> size = new Property<>(DraftboxModel.class, "size");

  public static final Property<String> subject = new Property<>(DraftboxModel.class, "subject");

  public static final Property<Long> send_time = new Property<>(DraftboxModel.class, "send_time");

  public static final Property<Long> recv_time = new Property<>(DraftboxModel.class, "recv_time");

  public static final Property<Integer> has_attachment = new Property<>(DraftboxModel.class, "has_attachment");

  public static final Property<String> mime = new Property<>(DraftboxModel.class, "mime");

  public static final Property<String> content = new Property<>(DraftboxModel.class, "content");

  /**
   * The attachment array is stored as one TEXT value through the attachments converter.
   */
  public static final TypeConvertedProperty<String, DraftboxModel.Attachment[]> attachments = new TypeConvertedProperty<String, DraftboxModel.Attachment[]>(DraftboxModel.class, "attachments", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        return ((DraftboxModel_Table) FlowManager.getModelAdapter(modelClass))
            .typeConverterAttachmentsConverter;
      }
    });

  public static final Property<Integer> unread = new Property<>(DraftboxModel.class, "unread");

  /**
   * Listed in table column order, with `_id` first, matching the creation and compiled insert
   * statements.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,headers,addr,uid,from_addr,to_addrs,cc_addrs,bcc_addrs,size,subject,send_time,recv_time,has_attachment,mime,content,attachments,unread};

  /**
   * Instance fields rather than statics. The static properties above reach them through
   * FlowManager, and the bind and load methods use them directly.
   */
  private final DraftboxModel.SEmailAddressConverter typeConverterSEmailAddressConverter = new DraftboxModel.SEmailAddressConverter();

  private final DraftboxModel.MapConverter typeConverterMapConverter = new DraftboxModel.MapConverter();

  private final DraftboxModel.MEmailAddressConverter typeConverterMEmailAddressConverter = new DraftboxModel.MEmailAddressConverter();

  private final DraftboxModel.AttachmentsConverter typeConverterAttachmentsConverter = new DraftboxModel.AttachmentsConverter();

  public DraftboxModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final ModelSaver<DraftboxModel> createSingleModelSaver() {
    // The saver picks insert or update for a model that has an autoincrement key.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final Class<DraftboxModel> getModelClass() {
    return DraftboxModel.class;
  }

  @Override
  public final String getTableName() {
    return "`draftbox`";
  }

  @Override
  public final Number getAutoIncrementingId(DraftboxModel model) {
    // Read by the saver to decide whether the model already has a generated key.
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, DraftboxModel model) {
    // Full-row form: `_id` is added first and every other column comes from bindToInsertValues, so
    // the two methods never disagree on the non-key columns.
    contentValues.put("`_id`", model._id);
    bindToInsertValues(contentValues, model);
  }

  /**
   * Binds the 16 non-key columns to placeholders start+1 through start+16. With start 0 this fills
   * the plain insert query (headers at 1, unread at 16). bindToStatement passes start 1 after
   * binding `_id` at 1, so headers lands at 2 and unread at 17, matching the compiled query's 17
   * placeholders.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement,
      DraftboxModel model, int start) {
    // A converter is only asked for a value when the field is non-null. A null field binds SQL
    // NULL, so converters never see null on the write path.
    if (model.headers != null) {
      sqLiteStatement.bindStringOrNull(1 + start, typeConverterMapConverter.getDBValue(model.headers));
    } else {
      sqLiteStatement.bindStringOrNull(1 + start, (String) null);
    }
    sqLiteStatement.bindStringOrNull(2 + start, model.addr);
    sqLiteStatement.bindLong(3 + start, model.uid);
    if (model.fromAddr != null) {
      sqLiteStatement.bindStringOrNull(4 + start, typeConverterSEmailAddressConverter.getDBValue(model.fromAddr));
    } else {
      sqLiteStatement.bindStringOrNull(4 + start, (String) null);
    }
    if (model.toAddrs != null) {
      sqLiteStatement.bindStringOrNull(5 + start, typeConverterMEmailAddressConverter.getDBValue(model.toAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(5 + start, (String) null);
    }
    if (model.ccAddrs != null) {
      sqLiteStatement.bindStringOrNull(6 + start, typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(6 + start, (String) null);
    }
    if (model.bccAddrs != null) {
      sqLiteStatement.bindStringOrNull(7 + start, typeConverterMEmailAddressConverter.getDBValue(model.bccAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(7 + start, (String) null);
    }
    // Numeric fields go through bindLong whatever their Java width.
    sqLiteStatement.bindLong(8 + start, model.size);
    sqLiteStatement.bindStringOrNull(9 + start, model.subject);
    sqLiteStatement.bindLong(10 + start, model.sendTime);
    sqLiteStatement.bindLong(11 + start, model.recvTime);
    sqLiteStatement.bindLong(12 + start, model.hasAttachment);
    sqLiteStatement.bindStringOrNull(13 + start, model.mime);
    sqLiteStatement.bindStringOrNull(14 + start, model.content);
    if (model.attachments != null) {
      sqLiteStatement.bindStringOrNull(15 + start, typeConverterAttachmentsConverter.getDBValue(model.attachments));
    } else {
      sqLiteStatement.bindStringOrNull(15 + start, (String) null);
    }
    sqLiteStatement.bindLong(16 + start, model.unread);
  }

  /**
   * Keys are backquoted column names, the same form the queries use. Converted fields that are
   * null are stored with putNull instead of being passed to their converter.
   */
  @Override
  public final void bindToInsertValues(ContentValues contentValues, DraftboxModel model) {
    if (model.headers != null) {
      contentValues.put("`headers`", typeConverterMapConverter.getDBValue(model.headers));
    } else {
      contentValues.putNull("`headers`");
    }
    contentValues.put("`addr`", model.addr);
    contentValues.put("`uid`", model.uid);
    if (model.fromAddr != null) {
      contentValues.put("`from_addr`", typeConverterSEmailAddressConverter.getDBValue(model.fromAddr));
    } else {
      contentValues.putNull("`from_addr`");
    }
    if (model.toAddrs != null) {
      contentValues.put("`to_addrs`", typeConverterMEmailAddressConverter.getDBValue(model.toAddrs));
    } else {
      contentValues.putNull("`to_addrs`");
    }
    if (model.ccAddrs != null) {
      contentValues.put("`cc_addrs`", typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs));
    } else {
      contentValues.putNull("`cc_addrs`");
    }
    if (model.bccAddrs != null) {
      contentValues.put("`bcc_addrs`", typeConverterMEmailAddressConverter.getDBValue(model.bccAddrs));
    } else {
      contentValues.putNull("`bcc_addrs`");
    }
    contentValues.put("`size`", model.size);
    contentValues.put("`subject`", model.subject);
    contentValues.put("`send_time`", model.sendTime);
    contentValues.put("`recv_time`", model.recvTime);
    contentValues.put("`has_attachment`", model.hasAttachment);
    contentValues.put("`mime`", model.mime);
    contentValues.put("`content`", model.content);
    if (model.attachments != null) {
      contentValues.put("`attachments`", typeConverterAttachmentsConverter.getDBValue(model.attachments));
    } else {
      contentValues.putNull("`attachments`");
    }
    contentValues.put("`unread`", model.unread);
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, DraftboxModel model) {
    // Slot 1 takes the key, so the insert binder is offset by one for the remaining 16 columns.
    sqLiteStatement.bindLong(1, model._id);
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  /**
   * Indices are hard-coded to getUpdateStatementQuery: slots 1 to 17 set every column including
   * `_id`, and slot 18 feeds the WHERE clause. Binding the model's own `_id` in both places
   * rewrites the key to the value it already has.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement,
      DraftboxModel model) {
    sqLiteStatement.bindLong(1, model._id);
    if (model.headers != null) {
      sqLiteStatement.bindStringOrNull(2, typeConverterMapConverter.getDBValue(model.headers));
    } else {
      sqLiteStatement.bindStringOrNull(2, (String) null);
    }
    sqLiteStatement.bindStringOrNull(3, model.addr);
    sqLiteStatement.bindLong(4, model.uid);
    if (model.fromAddr != null) {
      sqLiteStatement.bindStringOrNull(5, typeConverterSEmailAddressConverter.getDBValue(model.fromAddr));
    } else {
      sqLiteStatement.bindStringOrNull(5, (String) null);
    }
    if (model.toAddrs != null) {
      sqLiteStatement.bindStringOrNull(6, typeConverterMEmailAddressConverter.getDBValue(model.toAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(6, (String) null);
    }
    if (model.ccAddrs != null) {
      sqLiteStatement.bindStringOrNull(7, typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(7, (String) null);
    }
    if (model.bccAddrs != null) {
      sqLiteStatement.bindStringOrNull(8, typeConverterMEmailAddressConverter.getDBValue(model.bccAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(8, (String) null);
    }
    sqLiteStatement.bindLong(9, model.size);
    sqLiteStatement.bindStringOrNull(10, model.subject);
    sqLiteStatement.bindLong(11, model.sendTime);
    sqLiteStatement.bindLong(12, model.recvTime);
    sqLiteStatement.bindLong(13, model.hasAttachment);
    sqLiteStatement.bindStringOrNull(14, model.mime);
    sqLiteStatement.bindStringOrNull(15, model.content);
    if (model.attachments != null) {
      sqLiteStatement.bindStringOrNull(16, typeConverterAttachmentsConverter.getDBValue(model.attachments));
    } else {
      sqLiteStatement.bindStringOrNull(16, (String) null);
    }
    sqLiteStatement.bindLong(17, model.unread);
    // This is the WHERE `_id`=? placeholder that selects the row to update.
    sqLiteStatement.bindLong(18, model._id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement,
      DraftboxModel model) {
    // Fills the single placeholder of the delete query.
    sqLiteStatement.bindLong(1, model._id);
  }

  @Override
  public final void updateAutoIncrement(DraftboxModel model, Number id) {
    // The generated key arrives as a Number and is narrowed to int before it is stored on the
    // model.
    model._id= id.intValue();
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DraftboxModel model) {
    // Identifies the row by `_id` alone. exists() and other primary-key lookups build their WHERE
    // clause from this.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model._id));
    return clause;
  }

  @Override
  public final Property getProperty(String columnName) {
    // The name is quoted first, so "_id" and "`_id`" both match the backquoted cases. Any name not
    // in this table throws, which is how a column from another table is caught.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`headers`": {
        return headers;
      }
      case "`addr`": {
        return addr;
      }
      case "`uid`": {
        return uid;
      }
      case "`from_addr`": {
        return from_addr;
      }
      case "`to_addrs`": {
        return to_addrs;
      }
      case "`cc_addrs`": {
        return cc_addrs;
      }
      case "`bcc_addrs`": {
        return bcc_addrs;
      }
      case "`size`": {
        return size;
      }
      case "`subject`": {
        return subject;
      }
      case "`send_time`": {
        return send_time;
      }
      case "`recv_time`": {
        return recv_time;
      }
      case "`has_attachment`": {
        return has_attachment;
      }
      case "`mime`": {
        return mime;
      }
      case "`content`": {
        return content;
      }
      case "`attachments`": {
        return attachments;
      }
      case "`unread`": {
        return unread;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getCreationQuery() {
    // The key is generated by SQLite. The UNIQUE(addr, uid) ON CONFLICT FAIL constraint makes a
    // second row with the same addr and uid fail its statement. Because SQLite treats NULLs as
    // distinct, rows with a null addr do not conflict with each other.
    return "CREATE TABLE IF NOT EXISTS `draftbox`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `headers` TEXT, `addr` TEXT, `uid` INTEGER, `from_addr` TEXT, `to_addrs` TEXT, `cc_addrs` TEXT, `bcc_addrs` TEXT, `size` INTEGER, `subject` TEXT, `send_time` INTEGER, `recv_time` INTEGER, `has_attachment` INTEGER, `mime` TEXT, `content` TEXT, `attachments` TEXT, `unread` INTEGER, UNIQUE(`addr`,`uid`) ON CONFLICT FAIL)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // `_id` is omitted so SQLite assigns it. The 16 placeholders line up with
    // bindToInsertStatement at start 0.
    return "INSERT INTO `draftbox`(`headers`,`addr`,`uid`,`from_addr`,`to_addrs`,`cc_addrs`,`bcc_addrs`,`size`,`subject`,`send_time`,`recv_time`,`has_attachment`,`mime`,`content`,`attachments`,`unread`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // 17 SET placeholders plus one WHERE placeholder, bound by bindToUpdateStatement.
    return "UPDATE `draftbox` SET `_id`=?,`headers`=?,`addr`=?,`uid`=?,`from_addr`=?,`to_addrs`=?,`cc_addrs`=?,`bcc_addrs`=?,`size`=?,`subject`=?,`send_time`=?,`recv_time`=?,`has_attachment`=?,`mime`=?,`content`=?,`attachments`=?,`unread`=? WHERE `_id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes `_id`, giving 17 placeholders, bound by bindToStatement.
    return "INSERT INTO `draftbox`(`_id`,`headers`,`addr`,`uid`,`from_addr`,`to_addrs`,`cc_addrs`,`bcc_addrs`,`size`,`subject`,`send_time`,`recv_time`,`has_attachment`,`mime`,`content`,`attachments`,`unread`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Bound by bindToDeleteStatement with the model's `_id`.
    return "DELETE FROM `draftbox` WHERE `_id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor flowCursor, DraftboxModel model) {
    // The OrDefault getters look columns up by name and fall back to a default when the column is
    // missing from the projection or its value is NULL. That lets partial projections load without
    // throwing.
    model._id = flowCursor.getIntOrDefault("_id");
    // Converted columns are resolved by hand. If the index is -1 (column not selected) or the
    // value is NULL, the converter receives null, so each converter decides what the model holds
    // when data is absent.
    int index_Headers = flowCursor.getColumnIndex("headers");
    if (index_Headers != -1 && !flowCursor.isNull(index_Headers)) {
      model.headers = typeConverterMapConverter.getModelValue(flowCursor.getString(index_Headers));
    } else {
      model.headers = typeConverterMapConverter.getModelValue(null);
    }
    model.addr = flowCursor.getStringOrDefault("addr");
    model.uid = flowCursor.getLongOrDefault("uid");
    int index_FromAddr = flowCursor.getColumnIndex("from_addr");
    if (index_FromAddr != -1 && !flowCursor.isNull(index_FromAddr)) {
      model.fromAddr = typeConverterSEmailAddressConverter.getModelValue(flowCursor.getString(index_FromAddr));
    } else {
      model.fromAddr = typeConverterSEmailAddressConverter.getModelValue(null);
    }
    int index_ToAddrs = flowCursor.getColumnIndex("to_addrs");
    if (index_ToAddrs != -1 && !flowCursor.isNull(index_ToAddrs)) {
      model.toAddrs = typeConverterMEmailAddressConverter.getModelValue(flowCursor.getString(index_ToAddrs));
    } else {
      model.toAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    int index_CcAddrs = flowCursor.getColumnIndex("cc_addrs");
    if (index_CcAddrs != -1 && !flowCursor.isNull(index_CcAddrs)) {
      model.ccAddrs = typeConverterMEmailAddressConverter.getModelValue(flowCursor.getString(index_CcAddrs));
    } else {
      model.ccAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    int index_BccAddrs = flowCursor.getColumnIndex("bcc_addrs");
    if (index_BccAddrs != -1 && !flowCursor.isNull(index_BccAddrs)) {
      model.bccAddrs = typeConverterMEmailAddressConverter.getModelValue(flowCursor.getString(index_BccAddrs));
    } else {
      model.bccAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    model.size = flowCursor.getIntOrDefault("size");
    model.subject = flowCursor.getStringOrDefault("subject");
    model.sendTime = flowCursor.getLongOrDefault("send_time");
    model.recvTime = flowCursor.getLongOrDefault("recv_time");
    // hasAttachment and unread default explicitly to 0 when missing or NULL.
    model.hasAttachment = flowCursor.getIntOrDefault("has_attachment", 0);
    model.mime = flowCursor.getStringOrDefault("mime");
    model.content = flowCursor.getStringOrDefault("content");
    int index_Attachments = flowCursor.getColumnIndex("attachments");
    if (index_Attachments != -1 && !flowCursor.isNull(index_Attachments)) {
      model.attachments = typeConverterAttachmentsConverter.getModelValue(flowCursor.getString(index_Attachments));
    } else {
      model.attachments = typeConverterAttachmentsConverter.getModelValue(null);
    }
    model.unread = flowCursor.getIntOrDefault("unread", 0);
  }

  @Override
  public final boolean exists(DraftboxModel model, DatabaseWrapper wrapper) {
    // A model whose `_id` is zero or negative has never been given a generated key, so it is
    // reported absent without running a query. Otherwise a count query on the primary-key clause
    // decides.
    return model._id > 0 && SQLite.selectCountOf().from(DraftboxModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final DraftboxModel newInstance() {
    // Returns an empty model for the adapter to fill through loadFromCursor.
    return new DraftboxModel();
  }
}
