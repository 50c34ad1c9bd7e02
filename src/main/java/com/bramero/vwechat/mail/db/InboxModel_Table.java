/*
 * Maps InboxModel to the `inbox` table for DBFlow, with one static Property per column for
 * building queries. Converted columns fetch their converter from this adapter's instance fields
 * through FlowManager. The bind methods write model fields into statement slots or ContentValues
 * in the column order fixed by the SQL strings. loadFromCursor reverses this, running the same
 * converters on read. _id is an AUTOINCREMENT key left out of the plain insert, and the saver
 * writes the new row id back through updateAutoIncrement. Column order in every SQL string and
 * every bind index must change together.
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

public final class InboxModel_Table extends ModelAdapter<InboxModel> {

  /**
   * <p>
   * Table: {@link InboxModel}.
   * </p>
   */
  public static final Property<Integer> _id = new Property<>(InboxModel.class, "_id");

  /**
   * The converter lives on the adapter instance, so the getter looks up the adapter registered for
   * the model class and casts it to this class to reach typeConverterMapConverter.
   */
  public static final TypeConvertedProperty<String, Map<String, String>> headers = new TypeConvertedProperty<String, Map<String, String>>(InboxModel.class, "headers", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      InboxModel_Table adapter = (InboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
      return adapter.typeConverterMapConverter;
    }
  });

  public static final Property<String> addr = new Property<>(InboxModel.class, "addr");

  public static final Property<Long> uid = new Property<>(InboxModel.class, "uid");

  /**
   * The column is snake_case while the model field is fromAddr; only the bind and load methods
   * below link the two.
   */
  public static final TypeConvertedProperty<String, EmailAddress> from_addr = new TypeConvertedProperty<String, EmailAddress>(InboxModel.class, "from_addr", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      InboxModel_Table adapter = (InboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
      return adapter.typeConverterSEmailAddressConverter;
    }
  });

  /**
   * to_addrs, cc_addrs and bcc_addrs all use the one typeConverterMEmailAddressConverter instance.
   */
  public static final TypeConvertedProperty<String, EmailAddress[]> to_addrs = new TypeConvertedProperty<String, EmailAddress[]>(InboxModel.class, "to_addrs", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      InboxModel_Table adapter = (InboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
      return adapter.typeConverterMEmailAddressConverter;
    }
  });

  public static final TypeConvertedProperty<String, EmailAddress[]> cc_addrs = new TypeConvertedProperty<String, EmailAddress[]>(InboxModel.class, "cc_addrs", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      InboxModel_Table adapter = (InboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
      return adapter.typeConverterMEmailAddressConverter;
    }
  });

  public static final TypeConvertedProperty<String, EmailAddress[]> bcc_addrs = new TypeConvertedProperty<String, EmailAddress[]>(InboxModel.class, "bcc_addrs", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      InboxModel_Table adapter = (InboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
      return adapter.typeConverterMEmailAddressConverter;
    }
  });

  public static final Property<Integer> size = new Property<>(InboxModel.class, "size");

  public static final Property<String> subject = new Property<>(InboxModel.class, "subject");

  public static final Property<Long> send_time = new Property<>(InboxModel.class, "send_time");

  public static final Property<Long> recv_time = new Property<>(InboxModel.class, "recv_time");

  public static final Property<Integer> has_attachment = new Property<>(InboxModel.class, "has_attachment");

  public static final Property<String> mime = new Property<>(InboxModel.class, "mime");

  public static final Property<String> content = new Property<>(InboxModel.class, "content");

  public static final TypeConvertedProperty<String, InboxModel.Attachment[]> attachments = new TypeConvertedProperty<String, InboxModel.Attachment[]>(InboxModel.class, "attachments", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      InboxModel_Table adapter = (InboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
      return adapter.typeConverterAttachmentsConverter;
    }
  });

  public static final Property<Integer> unread = new Property<>(InboxModel.class, "unread");

  /**
   * Order matches the column order in getCreationQuery and the INSERT strings.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,headers,addr,uid,from_addr,to_addrs,cc_addrs,bcc_addrs,size,subject,send_time,recv_time,has_attachment,mime,content,attachments,unread};

  /**
   * Each converter is created once per adapter and reused for every row and every column of its
   * type.
   */
  private final InboxModel.SEmailAddressConverter typeConverterSEmailAddressConverter = new InboxModel.SEmailAddressConverter();


  private final InboxModel.MEmailAddressConverter typeConverterMEmailAddressConverter = new InboxModel.MEmailAddressConverter();


  private final InboxModel.MapConverter typeConverterMapConverter = new InboxModel.MapConverter();


  private final InboxModel.AttachmentsConverter typeConverterAttachmentsConverter = new InboxModel.AttachmentsConverter();

  public InboxModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<InboxModel> getModelClass() {
    return InboxModel.class;
  }

  @Override
  public final String getTableName() {
    return  "`inbox`";
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "uid" and "`uid`" reach the backticked cases; any other name falls
    // to the exception below.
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
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final Number getAutoIncrementingId(InboxModel model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Seventeen placeholders with _id first; bindToStatement fills them, shifting the field slots
    // by one.
    return "INSERT INTO `inbox`(`_id`,`headers`,`addr`,`uid`,`from_addr`,`to_addrs`,`cc_addrs`,`bcc_addrs`,`size`,`subject`,`send_time`,`recv_time`,`has_attachment`,`mime`,`content`,`attachments`,`unread`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // UNIQUE(addr, uid) ON CONFLICT FAIL makes a second insert of the same mailbox and uid fail,
    // matching InboxModel.equals; SQLite treats NULLs as distinct here, so rows with a null addr
    // never conflict.
    return "CREATE TABLE IF NOT EXISTS `inbox`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `headers` TEXT, `addr` TEXT, `uid` INTEGER, `from_addr` TEXT, `to_addrs` TEXT, `cc_addrs` TEXT, `bcc_addrs` TEXT, `size` INTEGER, `subject` TEXT, `send_time` INTEGER, `recv_time` INTEGER, `has_attachment` INTEGER, `mime` TEXT, `content` TEXT, `attachments` TEXT, `unread` INTEGER, UNIQUE(`addr`,`uid`) ON CONFLICT FAIL)";
  }

  /**
   * start is the offset before the first field: 0 fills slots 1 to 16 of getInsertStatementQuery,
   * and 1 fills slots 2 to 17 after _id.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, InboxModel model,
      int start) {
    // A null field is bound as SQL NULL, while an empty map goes through the converter and is
    // stored as ""; on load both become an empty map.
    String tempref_headers = null;
    Map<String, String> refheaders = model.headers;
    if (refheaders != null) {
      tempref_headers = typeConverterMapConverter.getDBValue(refheaders);
    }
    sqLiteStatement.bindStringOrNull(1 + start, tempref_headers);
    sqLiteStatement.bindStringOrNull(2 + start, model.addr);
    // Primitive fields are bound directly, with no null case.
    sqLiteStatement.bindLong(3 + start, model.uid);
    String tempref_from_addr = null;
    EmailAddress reffromAddr = model.fromAddr;
    if (reffromAddr != null) {
      tempref_from_addr = typeConverterSEmailAddressConverter.getDBValue(reffromAddr);
    }
    sqLiteStatement.bindStringOrNull(4 + start, tempref_from_addr);
    String tempref_to_addrs = null;
    EmailAddress[] reftoAddrs = model.toAddrs;
    if (reftoAddrs != null) {
      tempref_to_addrs = typeConverterMEmailAddressConverter.getDBValue(reftoAddrs);
    }
    sqLiteStatement.bindStringOrNull(5 + start, tempref_to_addrs);
    String tempref_cc_addrs = null;
    EmailAddress[] refccAddrs = model.ccAddrs;
    if (refccAddrs != null) {
      tempref_cc_addrs = typeConverterMEmailAddressConverter.getDBValue(refccAddrs);
    }
    sqLiteStatement.bindStringOrNull(6 + start, tempref_cc_addrs);
    String tempref_bcc_addrs = null;
    EmailAddress[] refbccAddrs = model.bccAddrs;
    if (refbccAddrs != null) {
      tempref_bcc_addrs = typeConverterMEmailAddressConverter.getDBValue(refbccAddrs);
    }
    sqLiteStatement.bindStringOrNull(7 + start, tempref_bcc_addrs);
    sqLiteStatement.bindLong(8 + start, model.size);
    sqLiteStatement.bindStringOrNull(9 + start, model.subject);
    sqLiteStatement.bindLong(10 + start, model.sendTime);
    sqLiteStatement.bindLong(11 + start, model.recvTime);
    sqLiteStatement.bindLong(12 + start, model.hasAttachment);
    sqLiteStatement.bindStringOrNull(13 + start, model.mime);
    sqLiteStatement.bindStringOrNull(14 + start, model.content);
    String tempref_attachments = null;
    InboxModel.Attachment[] refattachments = model.attachments;
    if (refattachments != null) {
      tempref_attachments = typeConverterAttachmentsConverter.getDBValue(refattachments);
    }
    sqLiteStatement.bindStringOrNull(15 + start, tempref_attachments);
    sqLiteStatement.bindLong(16 + start, model.unread);
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, InboxModel model) {
    // Fills _id in slot 1, then delegates with start 1 so the other columns follow in the compiled
    // statement's order.
    sqLiteStatement.bindLong(1, model._id);
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, InboxModel model) {
    // Delete needs only the key, matching the single placeholder in getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model._id);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, InboxModel model) {
    // Slots 1 to 17 follow the SET list of getUpdateStatementQuery, and _id appears again at 18
    // for the WHERE clause.
    sqLiteStatement.bindLong(1, model._id);
    String tempref_headers = null;
    Map<String, String> refheaders = model.headers;
    if (refheaders != null) {
      tempref_headers = typeConverterMapConverter.getDBValue(refheaders);
    }
    sqLiteStatement.bindStringOrNull(2, tempref_headers);
    sqLiteStatement.bindStringOrNull(3, model.addr);
    sqLiteStatement.bindLong(4, model.uid);
    String tempref_from_addr = null;
    EmailAddress reffromAddr = model.fromAddr;
    if (reffromAddr != null) {
      tempref_from_addr = typeConverterSEmailAddressConverter.getDBValue(reffromAddr);
    }
    sqLiteStatement.bindStringOrNull(5, tempref_from_addr);
    String tempref_to_addrs = null;
    EmailAddress[] reftoAddrs = model.toAddrs;
    if (reftoAddrs != null) {
      tempref_to_addrs = typeConverterMEmailAddressConverter.getDBValue(reftoAddrs);
    }
    sqLiteStatement.bindStringOrNull(6, tempref_to_addrs);
    String tempref_cc_addrs = null;
    EmailAddress[] refccAddrs = model.ccAddrs;
    if (refccAddrs != null) {
      tempref_cc_addrs = typeConverterMEmailAddressConverter.getDBValue(refccAddrs);
    }
    sqLiteStatement.bindStringOrNull(7, tempref_cc_addrs);
    String tempref_bcc_addrs = null;
    EmailAddress[] refbccAddrs = model.bccAddrs;
    if (refbccAddrs != null) {
      tempref_bcc_addrs = typeConverterMEmailAddressConverter.getDBValue(refbccAddrs);
    }
    sqLiteStatement.bindStringOrNull(8, tempref_bcc_addrs);
    sqLiteStatement.bindLong(9, model.size);
    sqLiteStatement.bindStringOrNull(10, model.subject);
    sqLiteStatement.bindLong(11, model.sendTime);
    sqLiteStatement.bindLong(12, model.recvTime);
    sqLiteStatement.bindLong(13, model.hasAttachment);
    sqLiteStatement.bindStringOrNull(14, model.mime);
    sqLiteStatement.bindStringOrNull(15, model.content);
    String tempref_attachments = null;
    InboxModel.Attachment[] refattachments = model.attachments;
    if (refattachments != null) {
      tempref_attachments = typeConverterAttachmentsConverter.getDBValue(refattachments);
    }
    sqLiteStatement.bindStringOrNull(16, tempref_attachments);
    sqLiteStatement.bindLong(17, model.unread);
    // Binding _id here targets the row by its current key; slot 1 above also writes the same value
    // back into the key.
    sqLiteStatement.bindLong(18, model._id);
  }

  @Override
  public final boolean exists(InboxModel model, DatabaseWrapper wrapper) {
    // The _id > 0 test short-circuits, so a model still at 0 is reported absent without running a
    // count query.
    return model._id > 0 && SQLite.selectCountOf().from(InboxModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(InboxModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model._id));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, InboxModel model) {
    // Plain columns are read by name and take the cursor's default when the column is missing.
    model._id = cursor.getIntOrDefault("_id");
    int index_headers= cursor.getColumnIndex("headers");
    // A missing or NULL column still runs the converter with null, which returns an empty map, an
    // empty address or an empty array, so a loaded model holds no null in these fields.
    if(index_headers != -1 && !cursor.isNull(index_headers)) {
      model.headers = typeConverterMapConverter.getModelValue(cursor.getString(index_headers));
    } else {
      model.headers = typeConverterMapConverter.getModelValue(null);    }
    model.addr = cursor.getStringOrDefault("addr");
    model.uid = cursor.getLongOrDefault("uid");
    int index_from_addr= cursor.getColumnIndex("from_addr");
    if(index_from_addr != -1 && !cursor.isNull(index_from_addr)) {
      model.fromAddr = typeConverterSEmailAddressConverter.getModelValue(cursor.getString(index_from_addr));
    } else {
      model.fromAddr = typeConverterSEmailAddressConverter.getModelValue(null);    }
    int index_to_addrs= cursor.getColumnIndex("to_addrs");
    if(index_to_addrs != -1 && !cursor.isNull(index_to_addrs)) {
      model.toAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_to_addrs));
    } else {
      model.toAddrs = typeConverterMEmailAddressConverter.getModelValue(null);    }
    int index_cc_addrs= cursor.getColumnIndex("cc_addrs");
    if(index_cc_addrs != -1 && !cursor.isNull(index_cc_addrs)) {
      model.ccAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_cc_addrs));
    } else {
      model.ccAddrs = typeConverterMEmailAddressConverter.getModelValue(null);    }
    int index_bcc_addrs= cursor.getColumnIndex("bcc_addrs");
    if(index_bcc_addrs != -1 && !cursor.isNull(index_bcc_addrs)) {
      model.bccAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_bcc_addrs));
    } else {
      model.bccAddrs = typeConverterMEmailAddressConverter.getModelValue(null);    }
    model.size = cursor.getIntOrDefault("size");
    model.subject = cursor.getStringOrDefault("subject");
    model.sendTime = cursor.getLongOrDefault("send_time");
    model.recvTime = cursor.getLongOrDefault("recv_time");
    // Both flag columns fall back to 0 when absent or NULL.
    model.hasAttachment = cursor.getIntOrDefault("has_attachment", 0);
    model.mime = cursor.getStringOrDefault("mime");
    model.content = cursor.getStringOrDefault("content");
    int index_attachments= cursor.getColumnIndex("attachments");
    if(index_attachments != -1 && !cursor.isNull(index_attachments)) {
      model.attachments = typeConverterAttachmentsConverter.getModelValue(cursor.getString(index_attachments));
    } else {
      model.attachments = typeConverterAttachmentsConverter.getModelValue(null);    }
    model.unread = cursor.getIntOrDefault("unread", 0);
  }

  @Override
  public final void updateAutoIncrement(InboxModel model, Number newValue) {
    // The saver passes the new row id here; intValue narrows it to the int field.
    model._id = newValue.intValue();
  }

  @Override
  public final void bindToContentValues(ContentValues values, InboxModel model) {
    // Same as bindToInsertValues with _id added; keys use the backticked column names.
    values.put("`_id`", model._id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, InboxModel model) {
    String tempref_headers = null;
    Map<String, String> refheaders = model.headers;
    if (refheaders != null) {
      tempref_headers = typeConverterMapConverter.getDBValue(refheaders);
    }
    // A null converted value is put as a null String, which ContentValues stores as NULL.
    values.put("`headers`", tempref_headers);
    // Nullable string fields are written with an explicit putNull.
    if (model.addr != null) {
      values.put("`addr`", model.addr);
    } else {
      values.putNull("`addr`");
    }
    values.put("`uid`", model.uid);
    String tempref_from_addr = null;
    EmailAddress reffromAddr = model.fromAddr;
    if (reffromAddr != null) {
      tempref_from_addr = typeConverterSEmailAddressConverter.getDBValue(reffromAddr);
    }
    values.put("`from_addr`", tempref_from_addr);
    String tempref_to_addrs = null;
    EmailAddress[] reftoAddrs = model.toAddrs;
    if (reftoAddrs != null) {
      tempref_to_addrs = typeConverterMEmailAddressConverter.getDBValue(reftoAddrs);
    }
    values.put("`to_addrs`", tempref_to_addrs);
    String tempref_cc_addrs = null;
    EmailAddress[] refccAddrs = model.ccAddrs;
    if (refccAddrs != null) {
      tempref_cc_addrs = typeConverterMEmailAddressConverter.getDBValue(refccAddrs);
    }
    values.put("`cc_addrs`", tempref_cc_addrs);
    String tempref_bcc_addrs = null;
    EmailAddress[] refbccAddrs = model.bccAddrs;
    if (refbccAddrs != null) {
      tempref_bcc_addrs = typeConverterMEmailAddressConverter.getDBValue(refbccAddrs);
    }
    values.put("`bcc_addrs`", tempref_bcc_addrs);
    values.put("`size`", model.size);
    if (model.subject != null) {
      values.put("`subject`", model.subject);
    } else {
      values.putNull("`subject`");
    }
    values.put("`send_time`", model.sendTime);
    values.put("`recv_time`", model.recvTime);
    values.put("`has_attachment`", model.hasAttachment);
    if (model.mime != null) {
      values.put("`mime`", model.mime);
    } else {
      values.putNull("`mime`");
    }
    if (model.content != null) {
      values.put("`content`", model.content);
    } else {
      values.putNull("`content`");
    }
    String tempref_attachments = null;
    InboxModel.Attachment[] refattachments = model.attachments;
    if (refattachments != null) {
      tempref_attachments = typeConverterAttachmentsConverter.getDBValue(refattachments);
    }
    values.put("`attachments`", tempref_attachments);
    values.put("`unread`", model.unread);
  }

  @Override
  public final InboxModel newInstance() {
    return new InboxModel();
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves _id out so SQLite assigns it; the sixteen slots match bindToInsertStatement with
    // start 0.
    return "INSERT INTO `inbox`(`headers`,`addr`,`uid`,`from_addr`,`to_addrs`,`cc_addrs`,`bcc_addrs`,`size`,`subject`,`send_time`,`recv_time`,`has_attachment`,`mime`,`content`,`attachments`,`unread`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `inbox` SET `_id`=?,`headers`=?,`addr`=?,`uid`=?,`from_addr`=?,`to_addrs`=?,`cc_addrs`=?,`bcc_addrs`=?,`size`=?,`subject`=?,`send_time`=?,`recv_time`=?,`has_attachment`=?,`mime`=?,`content`=?,`attachments`=?,`unread`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `inbox` WHERE `_id`=?";
  }

  @Override
  public final ModelSaver<InboxModel> createSingleModelSaver() {
    // The auto-increment saver uses getAutoIncrementingId and updateAutoIncrement to move the row
    // id between the model and the table.
    return new AutoIncrementModelSaver<InboxModel>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // Returns the same static array to every caller rather than a copy.
    return ALL_COLUMN_PROPERTIES;
  }
}
