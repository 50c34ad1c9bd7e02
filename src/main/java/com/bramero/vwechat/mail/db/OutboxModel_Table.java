/*
 * Maps OutboxModel objects to and from rows of the SQLite table `outbox` through DBFlow's
 * ModelAdapter contract. Static Property fields describe each of the 17 columns for building
 * queries. The instance methods read a cursor row into a model, bind a model's fields to insert,
 * update and delete statements or to ContentValues, and find a column's Property by its name. Six
 * columns hold structured values stored as TEXT: a header map, one sender address, three address
 * arrays and an attachment array. Their converters live on the adapter instance, so the static
 * properties reach them through FlowManager. Every binding method must keep its parameter
 * positions in step with the SQL strings the same class returns.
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
 * An instance is built from the database definition and is what FlowManager.getModelAdapter
 * returns for OutboxModel. The converter getters below cast that result back to this class, so
 * they throw ClassCastException if another adapter is registered for the model.
 */
public final class OutboxModel_Table extends ModelAdapter<OutboxModel> {
  /**
   * Primary Key
   */
  public static final Property<Integer> _id = new Property<>(OutboxModel.class, "_id");

  /**
   * Email headers
   */
  public static final TypeConvertedProperty<String, Map<String,String>> headers = new TypeConvertedProperty<>(OutboxModel.class, "headers", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        // Static properties cannot hold the instance converters directly, so each call fetches the
        // registered adapter and returns its MapConverter.
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          OutboxModel_Table adapter = (OutboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
          return adapter.typeConverterMapConverter;
        }
      });

  public static final Property<String> addr = new Property<>(OutboxModel.class, "addr");

  public static final Property<Long> uid = new Property<>(OutboxModel.class, "uid");

  /**
   * A single sender address uses SEmailAddressConverter, while the three recipient-array columns
   * below use MEmailAddressConverter.
   */
  public static final TypeConvertedProperty<String, EmailAddress> from_addr = new TypeConvertedProperty<>(OutboxModel.class, "from_addr", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          OutboxModel_Table adapter = (OutboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
          return adapter.typeConverterSEmailAddressConverter;
        }
      });

  /**
   * to_addrs, cc_addrs and bcc_addrs all resolve the same MEmailAddressConverter field, so one
   * converter instance serves all three columns.
   */
  public static final TypeConvertedProperty<String, EmailAddress[]> to_addrs = new TypeConvertedProperty<>(OutboxModel.class, "to_addrs", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          OutboxModel_Table adapter = (OutboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
          return adapter.typeConverterMEmailAddressConverter;
        }
      });

  public static final TypeConvertedProperty<String, EmailAddress[]> cc_addrs = new TypeConvertedProperty<>(OutboxModel.class, "cc_addrs", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          OutboxModel_Table adapter = (OutboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
          return adapter.typeConverterMEmailAddressConverter;
        }
      });

  public static final TypeConvertedProperty<String, EmailAddress[]> bcc_addrs = new TypeConvertedProperty<>(OutboxModel.class, "bcc_addrs", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          OutboxModel_Table adapter = (OutboxModel_Table)
              FlowManager.getModelAdapter(modelClass);
          return adapter.typeConverterMEmailAddressConverter;
        }
      });

  public static final Property<Integer> size = new Property<>(OutboxModel.class, "size");

  public static final Property<String> subject = new Property<>(OutboxModel.class, "subject");

  public static final Property<Long> send_time = new Property<>(OutboxModel.class, "send_time");

  public static final Property<Long> recv_time = new Property<>(OutboxModel.class, "recv_time");

  public static final Property<Integer> has_attachment = new Property<>(OutboxModel.class, "has_attachment");

  public static final Property<String> mime = new Property<>(OutboxModel.class, "mime");

  public static final Property<String> content = new Property<>(OutboxModel.class, "content");

  /**
   * The attachment array is stored as one TEXT value through AttachmentsConverter.
   */
  public static final TypeConvertedProperty<String, OutboxModel.Attachment[]> attachments = new TypeConvertedProperty<>(OutboxModel.class, "attachments", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          OutboxModel_Table adapter = (OutboxModel_Table)
            FlowManager.getModelAdapter(modelClass);
          return adapter.typeConverterAttachmentsConverter;
        }
      });

  public static final Property<Integer> unread = new Property<>(OutboxModel.class, "unread");

  /**
   * Kept in the same order as the columns in getCreationQuery, from _id through unread.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,headers,addr,uid,from_addr,to_addrs,cc_addrs,bcc_addrs,size,subject,send_time,recv_time,has_attachment,mime,content,attachments,unread};

  /**
   * One converter of each kind per adapter, used on both the read path in loadFromCursor and every
   * write path.
   */
  private final OutboxModel.MEmailAddressConverter typeConverterMEmailAddressConverter = new OutboxModel.MEmailAddressConverter();

  private final OutboxModel.MapConverter typeConverterMapConverter = new OutboxModel.MapConverter();

  private final OutboxModel.AttachmentsConverter typeConverterAttachmentsConverter = new OutboxModel.AttachmentsConverter();

  private final OutboxModel.SEmailAddressConverter typeConverterSEmailAddressConverter = new OutboxModel.SEmailAddressConverter();

  /**
   * Exposes _id as the auto-increment key. updateAutoIncrement is the matching setter that stores
   * the key SQLite assigns.
   */
  @Override
  public final Number getAutoIncrementingId(OutboxModel model) {
    return model._id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final Class<OutboxModel> getModelClass() {
    return OutboxModel.class;
  }

  /**
   * Builds the clause `_id` = model._id. exists uses it to test whether the row is already stored.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(OutboxModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model._id));
    return clause;
  }

  /**
   * Has 16 placeholders and leaves out _id, so SQLite assigns the key through AUTOINCREMENT.
   * bindToInsertStatement with start 0 fills positions 1 to 16.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `outbox`(`headers`,`addr`,`uid`,`from_addr`,`to_addrs`,`cc_addrs`,`bcc_addrs`,`size`,`subject`,`send_time`,`recv_time`,`has_attachment`,`mime`,`content`,`attachments`,`unread`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Has 17 placeholders including _id. bindToStatement fills them by binding _id at 1 and then
    // shifting the insert bindings by one.
    return "INSERT INTO `outbox`(`_id`,`headers`,`addr`,`uid`,`from_addr`,`to_addrs`,`cc_addrs`,`bcc_addrs`,`size`,`subject`,`send_time`,`recv_time`,`has_attachment`,`mime`,`content`,`attachments`,`unread`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Has 18 placeholders: 17 in the SET list and the WHERE key at position 18.
    // bindToUpdateStatement binds model._id at both 1 and 18, so the key is rewritten to its own
    // value.
    return "UPDATE `outbox` SET `_id`=?,`headers`=?,`addr`=?,`uid`=?,`from_addr`=?,`to_addrs`=?,`cc_addrs`=?,`bcc_addrs`=?,`size`=?,`subject`=?,`send_time`=?,`recv_time`=?,`has_attachment`=?,`mime`=?,`content`=?,`attachments`=?,`unread`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // The single placeholder is filled by bindToDeleteStatement with model._id.
    return "DELETE FROM `outbox` WHERE `_id`=?";
  }

  @Override
  public final String getTableName() {
    return "`outbox`";
  }

  @Override
  public final String getCreationQuery() {
    // UNIQUE(addr, uid) ON CONFLICT FAIL makes a second row with the same addr and uid pair fail
    // with a constraint error. The same uid under a different addr is accepted. Under SQLite's
    // rules, rows whose addr or uid is NULL never collide.
    return "CREATE TABLE IF NOT EXISTS `outbox`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `headers` TEXT, `addr` TEXT, `uid` INTEGER, `from_addr` TEXT, `to_addrs` TEXT, `cc_addrs` TEXT, `bcc_addrs` TEXT, `size` INTEGER, `subject` TEXT, `send_time` INTEGER, `recv_time` INTEGER, `has_attachment` INTEGER, `mime` TEXT, `content` TEXT, `attachments` TEXT, `unread` INTEGER, UNIQUE(`addr`,`uid`) ON CONFLICT FAIL)";
  }

  public OutboxModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, OutboxModel model) {
    // Plain columns skip the index check. The OrDefault cursor calls handle absent and NULL
    // columns themselves.
    model._id = cursor.getIntOrDefault("_id");
    // getColumnIndex returns -1 when the projection lacks the column. In that case, as for a SQL
    // NULL, the converter is handed null, so the field's value is whatever the converter returns
    // for null.
    int index_headers = cursor.getColumnIndex("headers");
    if(index_headers != -1 && !cursor.isNull(index_headers)) {
      model.headers = typeConverterMapConverter.getModelValue(cursor.getString(index_headers));
    } else {
      model.headers = typeConverterMapConverter.getModelValue(null);
    }
    model.addr = cursor.getStringOrDefault("addr");
    model.uid = cursor.getLongOrDefault("uid");
    int index_from_addr = cursor.getColumnIndex("from_addr");
    if(index_from_addr != -1 && !cursor.isNull(index_from_addr)) {
      model.fromAddr = typeConverterSEmailAddressConverter.getModelValue(cursor.getString(index_from_addr));
    } else {
      model.fromAddr = typeConverterSEmailAddressConverter.getModelValue(null);
    }
    int index_to_addrs = cursor.getColumnIndex("to_addrs");
    if(index_to_addrs != -1 && !cursor.isNull(index_to_addrs)) {
      model.toAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_to_addrs));
    } else {
      model.toAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    int index_cc_addrs = cursor.getColumnIndex("cc_addrs");
    if(index_cc_addrs != -1 && !cursor.isNull(index_cc_addrs)) {
      model.ccAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_cc_addrs));
    } else {
      model.ccAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    int index_bcc_addrs = cursor.getColumnIndex("bcc_addrs");
    if(index_bcc_addrs != -1 && !cursor.isNull(index_bcc_addrs)) {
      model.bccAddrs = typeConverterMEmailAddressConverter.getModelValue(cursor.getString(index_bcc_addrs));
    } else {
      model.bccAddrs = typeConverterMEmailAddressConverter.getModelValue(null);
    }
    model.size = cursor.getIntOrDefault("size");
    model.subject = cursor.getStringOrDefault("subject");
    model.sendTime = cursor.getLongOrDefault("send_time");
    model.recvTime = cursor.getLongOrDefault("recv_time");
    // has_attachment and unread pass an explicit default of 0 for an absent or NULL column.
    model.hasAttachment = cursor.getIntOrDefault("has_attachment", 0);
    model.mime = cursor.getStringOrDefault("mime");
    model.content = cursor.getStringOrDefault("content");
    int index_attachments = cursor.getColumnIndex("attachments");
    if(index_attachments != -1 && !cursor.isNull(index_attachments)) {
      model.attachments = typeConverterAttachmentsConverter.getModelValue(cursor.getString(index_attachments));
    } else {
      model.attachments = typeConverterAttachmentsConverter.getModelValue(null);
    }
    model.unread = cursor.getIntOrDefault("unread", 0);
  }

  @Override
  public final boolean exists(OutboxModel model, DatabaseWrapper wrapper) {
    // The && short-circuits. A model whose _id is 0 or negative counts as not stored without
    // touching the database; otherwise a COUNT query with the primary clause decides.
    return model._id > 0 && SQLite.selectCountOf().from(OutboxModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * start shifts every position. The insert query uses start 0. bindToStatement passes 1, so
   * headers goes to 1+1=2 and unread to 16+1=17, after _id at 1.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, OutboxModel model,
      int start) {
    // On the write path a null field binds SQL NULL without calling the converter, so the
    // converters only ever see non-null values here. The read path, by contrast, does pass them
    // null.
    if(model.headers != null) {
      sqLiteStatement.bindStringOrNull(1 + start, typeConverterMapConverter.getDBValue(model.headers));
    } else {
      sqLiteStatement.bindStringOrNull(1 + start, (String) null);
    }
    sqLiteStatement.bindStringOrNull(2 + start, model.addr);
    // Fields of type int such as size, hasAttachment and unread widen to long in bindLong. No
    // value is lost.
    sqLiteStatement.bindLong(3 + start, model.uid);
    if(model.fromAddr != null) {
      sqLiteStatement.bindStringOrNull(4 + start, typeConverterSEmailAddressConverter.getDBValue(model.fromAddr));
    } else {
      sqLiteStatement.bindStringOrNull(4 + start, (String) null);
    }
    if(model.toAddrs != null) {
      sqLiteStatement.bindStringOrNull(5 + start, typeConverterMEmailAddressConverter.getDBValue(model.toAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(5 + start, (String) null);
    }
    if(model.ccAddrs != null) {
      sqLiteStatement.bindStringOrNull(6 + start, typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(6 + start, (String) null);
    }
    if(model.bccAddrs != null) {
      sqLiteStatement.bindStringOrNull(7 + start, typeConverterMEmailAddressConverter.getDBValue(model.bccAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(7 + start, (String) null);
    }
    sqLiteStatement.bindLong(8 + start, model.size);
    sqLiteStatement.bindStringOrNull(9 + start, model.subject);
    sqLiteStatement.bindLong(10 + start, model.sendTime);
    sqLiteStatement.bindLong(11 + start, model.recvTime);
    sqLiteStatement.bindLong(12 + start, model.hasAttachment);
    sqLiteStatement.bindStringOrNull(13 + start, model.mime);
    sqLiteStatement.bindStringOrNull(14 + start, model.content);
    if(model.attachments != null) {
      sqLiteStatement.bindStringOrNull(15 + start, typeConverterAttachmentsConverter.getDBValue(model.attachments));
    } else {
      sqLiteStatement.bindStringOrNull(15 + start, (String) null);
    }
    sqLiteStatement.bindLong(16 + start, model.unread);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, OutboxModel model) {
    // Position 1 is the SET `_id`=? slot. Position 2 onward follows the column order of the UPDATE
    // string, one place later than in the insert binding.
    sqLiteStatement.bindLong(1, model._id);
    if(model.headers != null) {
      sqLiteStatement.bindStringOrNull(2, typeConverterMapConverter.getDBValue(model.headers));
    } else {
      sqLiteStatement.bindStringOrNull(2, (String) null);
    }
    sqLiteStatement.bindStringOrNull(3, model.addr);
    sqLiteStatement.bindLong(4, model.uid);
    if(model.fromAddr != null) {
      sqLiteStatement.bindStringOrNull(5, typeConverterSEmailAddressConverter.getDBValue(model.fromAddr));
    } else {
      sqLiteStatement.bindStringOrNull(5, (String) null);
    }
    if(model.toAddrs != null) {
      sqLiteStatement.bindStringOrNull(6, typeConverterMEmailAddressConverter.getDBValue(model.toAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(6, (String) null);
    }
    if(model.ccAddrs != null) {
      sqLiteStatement.bindStringOrNull(7, typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs));
    } else {
      sqLiteStatement.bindStringOrNull(7, (String) null);
    }
    if(model.bccAddrs != null) {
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
    if(model.attachments != null) {
      sqLiteStatement.bindStringOrNull(16, typeConverterAttachmentsConverter.getDBValue(model.attachments));
    } else {
      sqLiteStatement.bindStringOrNull(16, (String) null);
    }
    sqLiteStatement.bindLong(17, model.unread);
    // Position 18 is the WHERE `_id`=? slot that selects the row being updated.
    sqLiteStatement.bindLong(18, model._id);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, OutboxModel model) {
    // Keys are backtick-quoted column names, matching the quoting used in the SQL strings and in
    // getProperty.
    if(model.headers != null) {
      values.put("`headers`", typeConverterMapConverter.getDBValue(model.headers));
    } else {
      values.put("`headers`", (String) null);
    }
    values.put("`addr`", model.addr);
    values.put("`uid`", model.uid);
    if(model.fromAddr != null) {
      values.put("`from_addr`", typeConverterSEmailAddressConverter.getDBValue(model.fromAddr));
    } else {
      values.put("`from_addr`", (String) null);
    }
    if(model.toAddrs != null) {
      values.put("`to_addrs`", typeConverterMEmailAddressConverter.getDBValue(model.toAddrs));
    } else {
      values.put("`to_addrs`", (String) null);
    }
    if(model.ccAddrs != null) {
      values.put("`cc_addrs`", typeConverterMEmailAddressConverter.getDBValue(model.ccAddrs));
    } else {
      values.put("`cc_addrs`", (String) null);
    }
    if(model.bccAddrs != null) {
      values.put("`bcc_addrs`", typeConverterMEmailAddressConverter.getDBValue(model.bccAddrs));
    } else {
      values.put("`bcc_addrs`", (String) null);
    }
    values.put("`size`", model.size);
    values.put("`subject`", model.subject);
    values.put("`send_time`", model.sendTime);
    values.put("`recv_time`", model.recvTime);
    values.put("`has_attachment`", model.hasAttachment);
    values.put("`mime`", model.mime);
    values.put("`content`", model.content);
    if(model.attachments != null) {
      values.put("`attachments`", typeConverterAttachmentsConverter.getDBValue(model.attachments));
    } else {
      values.put("`attachments`", (String) null);
    }
    values.put("`unread`", model.unread);
  }

  @Override
  public final void bindToContentValues(ContentValues values, OutboxModel model) {
    // _id is put first, and the insert values are then added, so the result covers all 17 columns.
    values.put("`_id`", model._id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, OutboxModel model) {
    // Binding _id at 1 and passing start 1 lines the insert bindings up with positions 2 to 17 of
    // the compiled statement.
    sqLiteStatement.bindLong(1 , model._id);
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void updateAutoIncrement(OutboxModel model, Number id) {
    // intValue keeps only the low 32 bits of the row id, because the model's _id is an int.
    model._id= id.intValue();
  }

  @Override
  public final OutboxModel newInstance() {
    return new OutboxModel();
  }

  @Override
  public final ModelSaver<OutboxModel> createSingleModelSaver() {
    // DBFlow's saver for models with an auto-increment key. It works through getAutoIncrementingId
    // and updateAutoIncrement above.
    return new AutoIncrementModelSaver<OutboxModel>();
  }

  /**
   * Binds only the key, matching the single placeholder of the delete query.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, OutboxModel model) {
    sqLiteStatement.bindLong(1, model._id);
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks to a bare name, so "addr" and "`addr`" both reach the same
    // case. The match stays case-sensitive.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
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
        // Any name that is not one of the 17 columns ends here, including a name that differs only
        // in letter case.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
