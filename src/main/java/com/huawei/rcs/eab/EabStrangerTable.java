/*
 * Reads and writes rows of the SQLite table EabStrangerTable, matching rows on the Uri column. One
 * instance is created by initialize with an EabDatabaseHelper; the helper sits in a static field
 * that the constructor and setDbHelper both overwrite, so the last assignment wins for all
 * callers. Single-column readers return null when no row matches or any exception occurs, and they
 * close their cursor in a finally block. EabManager uses this table as a fallback when the summary
 * store has no contact, etag or timestamp.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;

public final class EabStrangerTable
{
  private static EabStrangerTable instance = null;
  /**
   * Static and shared: replacing it through setDbHelper affects every static and instance method,
   * including insertStranger and queryStranger.
   */
  private static EabDatabaseHelper dbHelper = null;

  /**
   * Later calls with a different helper are ignored, because the instance already exists.
   */
  protected static synchronized void initialize(EabDatabaseHelper helper)
  {
    if (instance == null)
      instance = new EabStrangerTable(helper);
  }

  protected static EabStrangerTable getInstance()
  {
    return instance;
  }

  private EabStrangerTable(EabDatabaseHelper helper) {
    dbHelper = helper;
  }

  protected final void setDbHelper(EabDatabaseHelper helper)
  {
    dbHelper = helper;
  }

  /**
   * Returns the new row id, or -1 as SQLiteDatabase.insert reports on failure.
   */
  protected static long insertStranger(ContentValues values) {
    long result = -1L;

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    result = !(db instanceof SQLiteDatabase) ? db.insert("EabStrangerTable", null, values) : SQLiteInstrumentation.insert(db, "EabStrangerTable", null, values);

    return result;
  }

  /**
   * Private helper behind getStrangerSummary, getEtag and getTimeStamp; it passes no grouping,
   * having or ordering clauses to the query.
   */
  private static Cursor queryStranger(String[] columns, String selection, String[] selectionArgs, String orderBy)
  {
    Cursor result = null;

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    result = !(db instanceof SQLiteDatabase) ? db.query("EabStrangerTable", columns, selection, selectionArgs, null, null, null) : SQLiteInstrumentation.query(db, "EabStrangerTable", columns, selection, selectionArgs, null, null, null);

    return result;
  }

  /**
   * Updates every row whose Uri equals contactUri. It returns 0 whether zero, one or many rows
   * changed.
   */
  protected final int updateStranger(String contactUri, ContentValues values) {
    String[] whereArgs = new String[1];
    whereArgs[0] = contactUri;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    if (!(db instanceof SQLiteDatabase))
      db.update("EabStrangerTable", values, "Uri=?", whereArgs);
    else {
      SQLiteInstrumentation.update(db, "EabStrangerTable", values, "Uri=?", whereArgs);
    }
    return 0;
  }

  /**
   * True when any row with that Uri exists; it does not consult the IsStranger column, so a row
   * stored with IsStranger 0 still counts.
   */
  protected final boolean isStranger(String contactUri) {
    boolean result = false;

    EabContact contact = getStrangerContact(contactUri);
    if ((contact != null) && (contact.getUri().equals(contactUri))) {
      result = true;
    }

    return result;
  }

  protected final EabContact getStrangerContact(String contactUri) {
    EabContact contact = null;

    // Column positions in this SELECT drive every getString/getInt index below: _id is 0, Name 1,
    // IsStranger 20 and HomePhone last at 38. Reordering the list requires updating all indexes.
    String sql = "SELECT _id,Name,NativeName,Account,ServiceNumber,Uri,WorkId,Gender,Title,Company,Department,MobilePhone,FixedPhone,OtherPhone,Fax,Extension,Email,ZipCode,Address,Signature,IsStranger,PocNum,MsgNum,AutoTel,OfficeTel,HomeTel,SecondHomeTel,SecondOfficeTel,SecondMobileTel,HomeAddress,OfficeAddress,OtherAddress,Age,Birthday,Interest,Country,Zone,City,HomePhone FROM EabStrangerTable WHERE Uri=?";
    String[] selectionArgs = { contactUri };

    Cursor cursor = null;

    try
    {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, selectionArgs) : SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
      if (cursor != null) {
        // Only the first matching row is read. An empty result leaves contact null, so callers
        // fall through to their own missing-contact handling.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
          contact = new EabContact();

          String name = cursor.getString(1);
          String nativeName = cursor.getString(2);
          String account = cursor.getString(3);
          String serviceNumber = cursor.getString(4);
          String uri = cursor.getString(5);
          String workId = cursor.getString(6);
          String gender = cursor.getString(7);
          String title = cursor.getString(8);
          String company = cursor.getString(9);
          String department = cursor.getString(10);
          String mobilePhone = cursor.getString(11);
          String fixedPhone = cursor.getString(12);
          String otherPhone = cursor.getString(13);
          String fax = cursor.getString(14);
          String extension = cursor.getString(15);
          String email = cursor.getString(16);
          String zipcode = cursor.getString(17);
          String address = cursor.getString(18);
          String signature = cursor.getString(19);
          int strangerIndex = cursor.getInt(20);
          String homePhone = cursor.getString(38);

          String pocNum = cursor.getString(21);
          String msgNum = cursor.getString(22);
          String autoTel = cursor.getString(23);
          String officeTel = cursor.getString(24);
          String homeTel = cursor.getString(25);
          String secondHomeTel = cursor.getString(26);
          String secondOfficeTel = cursor.getString(27);
          String secondMobileTel = cursor.getString(28);
          String homeAddress = cursor.getString(29);
          String officeAddress = cursor.getString(30);
          String otherAddress = cursor.getString(31);
          int age = cursor.getInt(32);
          String birthday = cursor.getString(33);
          String interest = cursor.getString(34);
          String country = cursor.getString(35);
          String zone = cursor.getString(36);
          String city = cursor.getString(37);

          contact.setName(name);
          contact.setNativeName(nativeName);
          contact.setAccount(account);
          contact.setServiceNumber(serviceNumber);
          contact.setUri(uri);
          contact.setWorkId(workId);
          contact.setGender(gender);
          contact.setTitle(title);
          contact.setCompany(company);
          contact.setDepartment(department);
          contact.setMobilePhone(mobilePhone);
          contact.setFixedPhone(fixedPhone);
          contact.setOtherPhone(otherPhone);
          contact.setFax(fax);
          contact.setExtension(extension);
          contact.setEmail(email);
          contact.setZipcode(zipcode);
          contact.setAddress(address);
          contact.setSignature(signature);
          contact.setAddress(address);
          contact.setHomePhone(homePhone);
          contact.setPocNum(pocNum);
          contact.setMsgNum(msgNum);
          contact.setAutoTel(autoTel);
          contact.setOfficeTel(officeTel);
          contact.setHomeTel(homeTel);
          contact.setSecondHomeTel(secondHomeTel);
          contact.setSecondOfficeTel(secondOfficeTel);
          contact.setSecondMobileTel(secondMobileTel);
          contact.setHomeAddress(homeAddress);
          contact.setOfficeAddress(officeAddress);
          contact.setOtherAddress(otherAddress);
          contact.setAge(age);
          contact.setBirthday(birthday);
          contact.setInterest(interest);
          contact.setCountry(country);
          contact.setZone(zone);
          contact.setCity(city);

          // Stranger rows always come back with contact type 0, which EabManager.getContactInfo
          // treats as a reason to query the server again.
          contact.setContactType(0);
          contact.setDisplayName(null);
          contact.setDescription(null);
          // Only a stored value of exactly 1 means stranger; 0, any other number, or NULL (read as
          // 0 by getInt) gives false.
          if (strangerIndex == 1)
            contact.setIsStranger(true);
          else {
            contact.setIsStranger(false);
          }
        }
      }
    }
    catch (Exception e)
    {
      LogApi.e("EAB_EabStrangerTable", "getContactInfo get Exception" + e.getMessage());
	} finally {
		if (cursor != null){
			cursor.close();
		}
	}

    return contact;
  }

  /**
   * Stamps the row with the current time. This is the timestamp that EabManager.queryContact
   * compares against the current time to decide whether cached data has expired.
   */
  protected final int updateTimestamp(String contactUri) {
    ContentValues values = new ContentValues();
    String timestamp = GroupMapping.getCurrentTime();
    values.put("TimeStamp", timestamp);
    updateStranger(contactUri, values);
    return 0;
  }

  /**
   * Builds a lightweight summary with type 0 from name, Uri, account and sort key, reading
   * positions 1 to 4 of the column array.
   */
  protected final EabContactSummary getStrangerSummary(String contactUri)
  {
    EabContactSummary contactSummary = null;

    String[] columns = { "_id", "Name", "Uri", "Account", "SortKey" };
    String[] selectionArgs = { contactUri };
    Cursor cursor = null;

    try
    {
      cursor = queryStranger(columns, "Uri=?", selectionArgs, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
          contactSummary = new EabContactSummary();

          String name = cursor.getString(1);
          String uri = cursor.getString(2);
          String account = cursor.getString(3);
          String sortKey = cursor.getString(4);
          contactSummary.setContactType(0);
          contactSummary.setName(name);
          contactSummary.setUri(uri);
          contactSummary.setAccount(account);
          contactSummary.setSortKey(sortKey);
        }
      }
    }
    catch (Exception e) {
      LogApi.e("EAB_EabStrangerTable", "getContactSummary get Exception" + e.getMessage());
    } finally {
		if (cursor != null){
			cursor.close();
		}
	}  
    return contactSummary;
  }

  /**
   * Returns the stored etag, or null when there is no row, the column is NULL, or the query
   * throws.
   */
  protected final String getEtag(String contactUri) {
    String etag = null;

    String[] columns = { "_id", "Etag" };
    String[] selectionArgs = { contactUri };
    Cursor cursor = null;
    try
    {
      cursor = queryStranger(columns, "Uri=?", selectionArgs, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
          etag = cursor.getString(1);
        }
      }
    }
    catch (Exception e) {
    	LogApi.e("EAB_EabStrangerTable", "getEtag get Exception" + e.getMessage());
	} finally {
		if (cursor != null){
			cursor.close();
		}
	}

    return etag;
  }

  /**
   * Same lookup pattern as getEtag, applied to the TimeStamp column.
   */
  protected final String getTimeStamp(String contactUri) {
    String timestamp = null;

    String[] columns = { "_id", "TimeStamp" };
    String[] selectionArgs = { contactUri };
    Cursor cursor = null;
    try
    {
      cursor = queryStranger(columns, "Uri=?", selectionArgs, null);
      if (cursor != null) {
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
          timestamp = cursor.getString(1);
        }
      }
    }
    catch (Exception e) {
    	LogApi.e("EAB_EabStrangerTable", "getTimeStamp get Exception" + e.getMessage());
	} finally {
		if (cursor != null){
			cursor.close();
		}
	}

    return timestamp;
  }

  /**
   * Empty or null URIs are rejected with -1 before any database access. Otherwise a new stranger
   * row starts with the current time as its timestamp, so it is not yet expired.
   */
  protected final long insertRecord(String uri)
  {
    long recordId = -1L;
    if (TextUtils.isEmpty(uri)) {
      LogApi.e("EAB_EabStrangerTable", "insertRecord contactUri is empty");
      return recordId;
    }

    EabContact newContact = new EabContact();
    newContact.setUri(uri);
    newContact.setIsStranger(true);
    String startTime = GroupMapping.getCurrentTime();
    newContact.setTimeStamp(startTime);
    ContentValues values = EabContact.getContentValues(newContact);
    recordId = insertStranger(values);
    return recordId;
  }
}
