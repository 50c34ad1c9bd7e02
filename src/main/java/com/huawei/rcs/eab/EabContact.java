package com.huawei.rcs.eab;

import android.content.ContentValues;

import com.huawei.rcs.log.LogApi;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable contact record. getContentValues and getStrangerContentValues map its fields to the
 * contact table's column names.
 */
public class EabContact implements Serializable {

    /**
     * The contact type between contact and Invited_contact.<br>
     */
    private int contactType;

    /**
     * The name of the contact.<br>
     */
    private String name;

    /**
     * The nativeName of the contact.<br>
     */
    private String nativeName;

    /**
     * The Account of the contact.<br>
     */
    private String account;

    /**
     * The ServiceNumber of the contact.<br>
     */
    private String serviceNumber;

    /**
     * The Uri of the contact.<br>
     */
    private String uri;
    
    /**
     * The workId of the contact.<br>
     */
    private String workId;

    /**
     * The gender of the contact.<br>
     */
    private String gender;

    /**
     * The title of the contact.<br>
     */
    private String title;

    /**
     * The company of the contact.<br>
     */
    private String company;

    /**
     * The department of the contact.<br>
     */
    private String department;

    /**
     * The mobilePhone of the contact.<br>
     */
    private String mobilePhone;

    /**
     * The fixedPhone of the contact.<br>
     */
    private String fixedPhone;

    /**
     * The homePhone of the contact.<br>
     */
    private String homePhone;
    
    /**
     * The others phone of the contact.<br>
     */
    private String otherPhone;

    /**
     * The fax of the contact.<br>
     */
    private String fax;

    /**
     * The extension of the contact.<br>
     */
    private String extension;

    /**
     * The email of the contact.<br>
     */
    private String email;

    /**
     * The zipcode of the contact.<br>
     */
    private String zipcode;

    /**
     * The address of the contact.<br>
     */
    private String address;

    /**
     * The signature of the contact.<br>
     */
    private String signature;

    /**
     * The displayName of the contact.<br>
     */
    private String displayName;

    /**
     * The description of the contact.<br>
     */
    private String description;

    /**
     * The sortkey of the contact.<br>
     */
    private String sortkey;

    /**
     * The pinYin of the contact.<br>
     */
    private String pinYin;

    /**
     * Whether stranger or not, if stranger is true.<br>
     */
    private boolean isStranger;

    /**
     * The group list to which contact belongs.<br>
     */
    private List<EabGroup> groupList;

    /**
     * The contact's Etag.<br>
     */
    private String etag;
    
    /**
     * The contact's time stamp.<br>
     */
    private String timeStamp;
    
	/**
	 *  The POC service tele.NO.<br>
	 */
	private String pocNum;
	
	/**
	 * auto tele. no.<br>
	 */
	private String autoTel;
	
	/**
	 * office tele. no.<br>
	 */
	private String officeTel;
	
	/**
	 * home tele. no.<br>
	 */
	private String homeTel;
	
	/**
	 * second home tele. no.<br>
	 */
	private String secondHomeTel;
	
	/**
	 *SMS msg.service no.<br>
	 */
	private String msgNum;

	/**
	 * minor office tele. no.<br>
	 */
	private String secondOfficeTel;
	
	/**
	 * minor mobile tele. no.<br>
	 */
	private String secondMobileTel;
	/**
	 * home address<br>
	 */
	private String homeAddress;
	
	/**
	 * office address<br>
	 */
	private String officeAddress;
	
	/**
	 * other address<br>
	 */
	private String otherAddress;
	
	/**
	 * age<br>
	 */
	private int age;
	
	/**
	 * birthday<br>
	 */
	private String birthday;
	
	/**
	 * interest<br>
	 */
	private String interest;
	
	/**
	 * country<br>
	 */
	private String country;
	
	/**
	 * zone<br>
	 */
	private String zone;
	
	/**
	 * city<br>
	 */
	private String city;
	
    /**
     * Returns null for a null contact. A null String field is left out of the values entirely, so
     * an update leaves that column unchanged instead of clearing it. ContactType, IsStranger and
     * Age are always written, so their defaults (0, false, 0) overwrite stored values.
     */
    protected static ContentValues getContentValues(EabContact contact) {
        if (contact == null) {
            LogApi.d("EAB_EabContact", "getContentValues contact is null.");
            return null;
        }
        ContentValues values = new ContentValues();
        // Always put, even if never set, in which case it is 0.
        values.put("ContactType", contact.getContactType());
        putIfNotNull(values, "Name", contact.getName());
        putIfNotNull(values, "NativeName", contact
                .getNativeName());
        putIfNotNull(values, "Account", contact.getAccount());
        putIfNotNull(values, "ServiceNumber", contact
                .getServiceNumber());
        putIfNotNull(values, "Uri", contact.getUri());
        putIfNotNull(values, "WorkId", contact.getWorkId());
        putIfNotNull(values, "Gender", contact.getGender());
        putIfNotNull(values, "Title", contact.getTitle());
        putIfNotNull(values, "Company", contact.getCompany());
        putIfNotNull(values, "Department", contact
                .getDepartment());
        putIfNotNull(values, "MobilePhone", contact
                .getMobilePhone());
        putIfNotNull(values, "FixedPhone", contact
                .getFixedPhone());
        putIfNotNull(values, "OtherPhone", contact
                .getOtherPhone());
        putIfNotNull(values, "Fax", contact.getFax());
        putIfNotNull(values, "Extension", contact
                .getExtension());
        putIfNotNull(values, "Email", contact.getEmail());
        putIfNotNull(values, "Zipcode", contact.getZipcode());
        putIfNotNull(values, "Address", contact.getAddress());
        putIfNotNull(values, "Signature", contact
                .getSignature());
        putIfNotNull(values, "DisplayName", contact
                .getDisplayName());
        putIfNotNull(values, "Description", contact
                .getDescription());
        putIfNotNull(values, "PinYin", contact.getPinYin());
        putIfNotNull(values, "SortKey", contact.getSortkey());
        // Always put, so an unset flag is written as false.
        values.put("IsStranger", contact.getIsStranger());
        putIfNotNull(values, "Etag", contact.getEtag());
        putIfNotNull(values, "TimeStamp", contact.getTimeStamp());
        
        putIfNotNull(values, "PocNum", contact.getPocNum());
        putIfNotNull(values, "MsgNum", contact.getMsgNum());
        putIfNotNull(values, "AutoTel", contact.getAutoTel());
        
        putIfNotNull(values, "OfficeTel", contact.getOfficeTel());
        putIfNotNull(values, "HomeTel", contact.getHomeTel());
        putIfNotNull(values, "SecondHomeTel", contact.getSecondHomeTel());
        putIfNotNull(values, "SecondOfficeTel", contact.getSecondOfficeTel());
        putIfNotNull(values, "SecondMobileTel", contact.getSecondMobileTel());
        
        putIfNotNull(values, "HomeAddress", contact.getHomeAddress());
        putIfNotNull(values, "OfficeAddress", contact.getOfficeAddress());
        putIfNotNull(values, "OtherAddress", contact.getOtherAddress());
        // Always put, so an age that was never set is stored as 0.
        values.put("Age", contact.getAge());
        putIfNotNull(values, "Birthday", contact.getBirthday());
        putIfNotNull(values, "Interest", contact.getInterest());
        putIfNotNull(values, "Country", contact.getCountry());
        putIfNotNull(values, "Zone", contact.getZone());
        putIfNotNull(values, "City", contact.getCity());
         // Column order in ContentValues does not matter, since it is keyed by name.
         putIfNotNull(values, "HomePhone", contact.getHomePhone());
        
        return values;
    }

    /**
     * Same mapping as getContentValues except that ContactType, DisplayName and Description are
     * never written. A field added to one mapping must be added to the other on purpose.
     */
    protected static ContentValues getStrangerContentValues(EabContact contact) {
        if (contact == null) {
            LogApi.d("EAB_EabContact", "getStrangerContentValues contact is null.");
            return null;
        }
        ContentValues values = new ContentValues();
        putIfNotNull(values, "Name", contact.getName());
        putIfNotNull(values, "NativeName", contact
                .getNativeName());
        putIfNotNull(values, "Account", contact.getAccount());
        putIfNotNull(values, "ServiceNumber", contact
                .getServiceNumber());
        putIfNotNull(values, "Uri", contact.getUri());
        putIfNotNull(values, "WorkId", contact.getWorkId());
        putIfNotNull(values, "Gender", contact.getGender());
        putIfNotNull(values, "Title", contact.getTitle());
        putIfNotNull(values, "Company", contact.getCompany());
        putIfNotNull(values, "Department", contact
                .getDepartment());
        putIfNotNull(values, "MobilePhone", contact
                .getMobilePhone());
        putIfNotNull(values, "FixedPhone", contact
                .getFixedPhone());
        putIfNotNull(values, "OtherPhone", contact
                .getOtherPhone());
        putIfNotNull(values, "Fax", contact.getFax());
        putIfNotNull(values, "Extension", contact
                .getExtension());
        putIfNotNull(values, "Email", contact.getEmail());
        putIfNotNull(values, "Zipcode", contact.getZipcode());
        putIfNotNull(values, "Address", contact.getAddress());
        putIfNotNull(values, "Signature", contact
                .getSignature());
        putIfNotNull(values, "PinYin", contact.getPinYin());
        putIfNotNull(values, "SortKey", contact.getSortkey());
        // Taken from the contact as is, not forced to true.
        values.put("IsStranger", contact.getIsStranger());
        putIfNotNull(values, "Etag", contact.getEtag());
        putIfNotNull(values, "TimeStamp", contact.getTimeStamp());
        
        putIfNotNull(values, "PocNum", contact.getPocNum());
        putIfNotNull(values, "MsgNum", contact.getMsgNum());
        putIfNotNull(values, "AutoTel", contact.getAutoTel());
        
        putIfNotNull(values, "OfficeTel", contact.getOfficeTel());
        putIfNotNull(values, "HomeTel", contact.getHomeTel());
        putIfNotNull(values, "SecondHomeTel", contact.getSecondHomeTel());
        
        putIfNotNull(values, "SecondOfficeTel", contact.getSecondOfficeTel());
        putIfNotNull(values, "SecondMobileTel", contact.getSecondMobileTel());
        
        putIfNotNull(values, "HomeAddress", contact.getHomeAddress());
        putIfNotNull(values, "OfficeAddress", contact.getOfficeAddress());
        putIfNotNull(values, "OtherAddress", contact.getOtherAddress());       
        values.put("Age", contact.getAge());
        putIfNotNull(values, "Birthday", contact.getBirthday());
        putIfNotNull(values, "Interest", contact.getInterest());
        putIfNotNull(values, "Country", contact.getCountry());
        putIfNotNull(values, "Zone", contact.getZone());
        putIfNotNull(values, "City", contact.getCity());
        putIfNotNull(values, "HomePhone", contact.getHomePhone());
         
        return values;
    }

    /**
     * Skips only null. An empty string is still written, and a null key or null values also make
     * this a no-op.
     */
    private static void putIfNotNull(ContentValues values, String key,
            String value) {
        if (values != null && key != null && value != null) {
            values.put(key, value);
        }
    }

    /**
     * Sets the contact type.<br>
     * 
     * @param contactType
     *            The contact type between contact and Invited_contact.
     */
    public void setContactType(int contactType) {
        // Persisted as ContactType by getContentValues only, never by getStrangerContentValues.
        this.contactType = contactType;
    }

    /**
     * Gets the contact type.<br>
     * 
     * @return contact type between contact and Invited_contact.
     */

    public int getContactType() {
        return this.contactType;
    }

    /**
     * Sets the name of the contact.<br>
     *  
     * @param name
     *            The name of the contact which to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the name of the contact.<br>
     *
     * return The name of the contact.
     */
    public String getName() {
        return this.name;
    }
         
    /**
     * Sets the native name of the contact.<br>
     *  
     * @param nativeName
     *            The native name of the contact which to set.
     */
    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    /**
     * Gets the native name of the contact.<br>
     *
     * return The native name of the contact.
     */
    public String getNativeName() {
        return this.nativeName;
    }

    /**
     * Sets the account of the contact.<br>
     * 
     * @param account
     *            The account of a contact.
     */

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Gets the account of the contact.<br>
     * 
     * @return The account.
     */

    public String getAccount() {
        return this.account;
    }

    /**
     * Sets the service number of a carrier.<br>
     * 
     * @param serviceNumber
     *            The service number.
     */

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    /**
     * Gets the service number of a carrier.<br>
     * 
     * @return The service number.
     */
    public String getServiceNumber() {
        return this.serviceNumber;
    }

    /**
     * Sets the contact uri.<br>
     * 
     * @param uri
     *            The uri of a contact.
     */

    protected void setUri(String uri) {
        // Persisted as Uri by both mappings.
        this.uri = uri;
    }

    /**
     * Gets the uri of the contact.<br>
     * 
     * @return The contact uri.
     */

    public String getUri() {
        return this.uri;
    }

    /**
     * Sets the workId of a contact.<br>
     * 
     * @param workId
     *            The workId.
     */
    public void setWorkId(String workId) {
        this.workId = workId;
    }

    /**
     * Gets the workId of the contact.<br>
     * 
     * @return The contact workId.
     */
    public String getWorkId() {
        return this.workId;
    }
         

    /** Sets the gender.<br>
     * 
     * @param gender
     *            The gender of contact.
     */

    public void setGender(String gender) {
        this.gender = gender;
    }

    /** Gets the gender.<br>
     * 
     * @return The gender of the contact.
     */
    public String getGender() {
        return this.gender;
    }

    /** Sets the title.<br>
     * 
     * @param title
     *            The title of the contact.
     */

    public void setTitle(String title) {
        this.title = title;
    }

    /** Gets the title.<br>
     * 
     * @return The title of the contact.
     */

    public String getTitle() {
        return this.title;
    }

    /** Sets the company.<br>
     * 
     * @param company
     *            The company of the contact.
     */

    public void setCompany(String company) {
        this.company = company;
    }

    /** Gets the company.<br>
     * 
     * @return The company of the contact.
     */

    public String getCompany() {
        return this.company;
    }

    /** Sets the department.<br>
     * 
     * @param department
     *            The department of the contact.
     */

    public void setDepartment(String department) {
        this.department = department;
    }

    /** Gets the department.<br>
     * 
     * @return The department of the contact.
     */

    public String getDepartment() {
        return this.department;
    }

    /** Sets the mobile phone.<br>
     * 
     * @param mobilePhone
     *            The mobile phone of the contact.
     */
    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /** Gets the mobile phone.<br>
     * 
     * @return The mobile phone of the contact.
     */

    public String getMobilePhone() {
        return this.mobilePhone;
    }

    /** Sets the fixed phone.<br>
     * 
     * @param fixedPhone
     *            The fixed phone of the contact.
     */

    public void setFixedPhone(String fixedPhone) {
        this.fixedPhone = fixedPhone;
    }

    /**
     * Gets the fixed phone.<br>
     * 
     * return The fixed phone of the contact.
     */

    public String getFixedPhone() {
        return this.fixedPhone;
    }
         
    /** Sets the home phone.<br>
     * 
     * @param homePhone
     *            The home phone of the contact.
     */
    public void setHomePhone(String homePhone) {
        // Persisted as HomePhone, a column separate from HomeTel, which setHomeTel fills.
        this.homePhone = homePhone;
    }

    /**
     * Gets the home phone.<br>
     * 
     * return The home phone of the contact.
     */

    public String getHomePhone() {
        return this.homePhone;
    }

    /** Sets the others phone.<br>
     * 
     * @param otherPhone
     *            The others phone of the contact.
     */

    public void setOtherPhone(String otherPhone) {
        this.otherPhone = otherPhone;
    }

    /** Gets the others phone.<br>
     * 
     * @return The others phone of the contact.
     */

    public String getOtherPhone() {
        return this.otherPhone;
    }

    /**Sets the fax.<br>
     * 
     * @param fax
     *            The fax of the contact.
     */

    public void setFax(String fax) {
        this.fax = fax;
    }

    /**Gets the fax.<br>
     * 
     * @return The fax of the contact.
     */

    public String getFax() {
        return this.fax;
    }

    /** Sets the extension.<br>
     * 
     * @param extension
     *            The extension of the contact.
     */

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** Gets the extension.<br>
     * 
     * @return The extension of the contact.
     */

    public String getExtension() {
        return this.extension;
    }

    /** Sets the email.<br>
     * 
     * @param email
     *            The email of the contact.
     */

    public void setEmail(String email) {
        this.email = email;
    }

    /** Gets the email.<br>
     * 
     * @return The email of the contact.
     */

    public String getEmail() {
        return this.email;
    }

    /** Sets the zipcode.<br>
     * 
     * @param zipcode
     *            The zipcode of the contact.
     */

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**Gets the zipcode.<br>
     * 
     * @return The zipcode of the contact.
     */

    public String getZipcode() {
        return this.zipcode;
    }

    /**Sets the address.<br>
     * 
     * @param address
     *            The address of the contact.
     */

    public void setAddress(String address) {
        this.address = address;
    }

    /**Gets the address.<br>
     * 
     * @return The address of the contact.
     */

    public String getAddress() {
        return this.address;
    }

    /**Sets the signature of the contact.<br>
     * 
     * @param signature
     *            The signature of the contact.
     */

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**Gets the signature of the contact.<br>
     * 
     * return The signature of the contact.
     */

    public String getSignature() {
        return this.signature;
    }

    /** Sets the display name of the contact.<br>
     * 
     * @param displayName
     *            The display name of the contact.
     */

    public void setDisplayName(String displayName) {
        // Persisted as DisplayName by getContentValues only, since the stranger mapping drops it.
        this.displayName = displayName;
    }

    /**
     * Gets the display name of the contact.<br>
     * 
     * @return The display name of the contact.
     */

    public String getDisplayName() {
        return this.displayName;
    }

    /** Sets the description of the contact.<br>
     * 
     * @param description
     *            The description of the contact.
     */
    public void setDescription(String description) {
        // Persisted as Description by getContentValues only, since the stranger mapping drops it.
        this.description = description;
    }

    /** Gets the description of the contact.<br>
     * 
     * @return The description of the contact.
     */
    public String getDescription() {
        return this.description;
    }

    /** Sets whether the contact is a stranger.<br>
     * 
     * @param isStranger
     *            Whether stranger or not.
     */
    protected void setIsStranger(boolean isStranger) {
        // Written as IsStranger by both mappings, including the stranger one.
        this.isStranger = isStranger;
    }

    /** Gets if the contact is stranger.<br>
     * 
     * @return Whether stranger or not.
     */
    public boolean getIsStranger() {
        return this.isStranger;
    }

    /** Sets the Etag of the contact.<br>
     * 
     * @param etag
     *            The Etag of the contact.
     */
    protected void setEtag(String etag) {
        this.etag = etag;
    }

    /** Gets the Etag of the contact.<br>
     * 
     * @return The Etag of the contact.
     */
    protected String getEtag() {
        // Written as Etag by both mappings when not null.
        return this.etag;
    }

    /** Sets the time stamp of the contact.<br>
     * 
     * @param timeStamp
     *            The time stamp of the contact.
     */
    protected void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** Gets the time stamp of the contact.<br>
     * 
     * @return The time stamp of the contact.
     */
    protected String getTimeStamp() {
        // Written as TimeStamp by both mappings when not null.
        return this.timeStamp;
    }

    /** Sets the group list.<br>
     * 
     * @param groupList
     *            The group list which to set.
     */

    protected void setGroupList(List<EabGroup> groupList) {
        // The list is stored as given, not copied. Neither ContentValues mapping includes it.
        this.groupList = groupList;
    }

    /** Gets the group list.<br>
     * 
     * @return The group list.
     */

    public List<EabGroup> getGroupList() {
        return this.groupList;
    }

    /** Sets the pinYin.<br>
     * 
     * @param pinYin
     *            The pinYin which to set.
     */

    protected void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    /** Gets the pinYin.<br>
     * 
     * @return The pinYin.
     */

    protected String getPinYin() {
        // Written as PinYin by both mappings when not null.
        return this.pinYin;
    }

    /** Sets the sortkey.<br>
     * 
     * @param sortkey
     *            The sortkey which to set.
     */
    protected void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    /** Gets the sortkey.<br>
     * 
     * @return The sortkey.
     */

    protected String getSortkey() {
        // Written under the column "SortKey", not "sortkey".
        return this.sortkey;
    }
    
	 /** Gets the POC service tele.no.<br>
	 * @return the POCNum.<br>
	 */
	public String getPocNum() {
		return pocNum;
	}

	/** Sets the POC service tele.no.<br>
	 * @param pocNum the POCNum (The POC service tele.no.)to set.<br>
	 */
	protected void setPocNum(String pocNum) {
		this.pocNum = pocNum;
	}

	/**
	 * Gets the SMS tele.no.<br>
	 * @return the msgNum.(the SMS tele.no.)<br>
	 */
	public String getMsgNum() {
		return msgNum;
	}

	/** Sets the SMS tele.no.<br>
	 * @param msgNum the msgNum.(the SMS tele.no.) to set.<br>
	 */
	protected void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	/** Gets the autoTel no.<br>
	 * @return the autoTel.<br>
	 */
	public String getAutoTel() {
		return autoTel;
	}

	/**
	 * Sets the autoTel no.<br>
	 * @param autoTel the autoTel to set.<br>
	 */
	protected void setAutoTel(String autoTel) {
		this.autoTel = autoTel;
	}

	/**
	 * Gets the Office Tele.no.<br>
	 * @return the officeTel.(Office Tele.no)<br>
	 */
	public String getOfficeTel() {
		return officeTel;
	}

	/**
	 *  Sets the Office Tele.no.<br>
	 * @param officeTel the officeTel.(Office Tele.no) to set.<br>
	 */
	protected void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}

	/**
	 * Gets the home Tele.no.<br>
	 * @return the homeTel.(home Tele.no.)<br>
	 */
	public String getHomeTel() {
		return homeTel;
	}

	/**
	 *  Sets the home Tele.no.<br>
	 * @param homeTel the homeTel.(home Tele.no.) to set.<br>
	 */
	protected void setHomeTel(String homeTel) {
		// Persisted as HomeTel, separate from HomePhone.
		this.homeTel = homeTel;
	}

	/**
	 * Gets the second Home Tele.no.<br>
	 * @return the secondHomeTel.(second Home Tele.no.)<br>
	 */
	public String getSecondHomeTel() {
		return secondHomeTel;
	}

	/**
	 *  Sets the second Home Tele.no.<br>
	 * @param secondHomeTel the secondHomeTel.(second Home Tele.no.) to set.<br>
	 */
	protected void setSecondHomeTel(String secondHomeTel) {
		this.secondHomeTel = secondHomeTel;
	}

	/**
	 * Gets the second office Tele.no.<br>
	 * @return the secondOfficeTel.(second office Tele.no)<br>
	 */
	public String getSecondOfficeTel() {
		return secondOfficeTel;
	}

	/**
	 * Sets the second office Tele.no.<br>
	 * @param secondOfficeTel the secondOfficeTel.(second office Tele.no.) to set.<br>
	 */

	protected void setSecondOfficeTel(String secondOfficeTel) {
		this.secondOfficeTel = secondOfficeTel;
	}
	
	/**
	 * Gets the second mobile Tele.no.<br>
	 * @return the secondMobileTel.(second mobile Tele.no.)<br>
	 */

	public String getSecondMobileTel() {
		return secondMobileTel;
	}

	
	/**
	 * Sets the second mobile Tele.no.<br>
	 * @param secondMobileTel the secondMobileTel.(second mobile Tele.no.) to set.<br>
	 */

	protected void setSecondMobileTel(String secondMobileTel) {
		this.secondMobileTel = secondMobileTel;
	}


	/**
	 * Gets the home address.<br>
	 * @return the homeAddress.<br>
	 */
	public String getHomeAddress() {
		return homeAddress;
	}

	/**
	 *  Sets the home address.<br>
	 * @param homeAddress the homeAddress to set.<br>
	 */
	protected void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	/**
	 * Gets the office address.<br>
	 * @return the officeAddress.<br>
	 */
	public String getOfficeAddress() {
		return officeAddress;
	}

	/** 
	 * Sets the office address.<br>
	 * @param officeAddress the officeAddress to set.<br>
	 */
	protected void setOfficeAddress(String officeAddress) {
		this.officeAddress = officeAddress;
	}

	/**
	 * Gets the other address.<br>
	 * @return the otherAddress.<br>
	 */
	public String getOtherAddress() {
		return otherAddress;
	}

	/**
	 *  Sets the other address.<br>
	 * @param otherAddress the otherAddress to set.<br>
	 */
	protected void setOtherAddress(String otherAddress) {
		this.otherAddress = otherAddress;
	}

	/**
	 * Gets the age.<br>
	 * @return the age.<br>
	 */
	public int getAge() {
		// 0 when never set, and that 0 is written to the database.
		return age;
	}

	/**
	 *  Sets the age.<br>
	 * @param age the age to set.<br>
	 */
	protected void setAge(int age) {
		this.age = age;
	}

	/**
	 * Gets the birthday.<br>
	 * @return the birthday.<br>
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 *  Sets the birthday.<br>
	 * @param birthday the birthday to set.<br>
	 */
	protected void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Gets the interest.<br>
	 * @return the interest.<br>
	 */
	public String getInterest() {
		return interest;
	}

	/** Sets the interest.<br>
	 * @param interest the interest to set.<br>
	 */
	protected void setInterest(String interest) {
		this.interest = interest;
	}

	/**
	 * Gets the contry.<br>
	 * @return the country.<br>
	 */
	public String getCountry() {
		return country;
	}

	/**
	 *  Sets the zone.<br>
	 * @param zone the zone to set.<br>
	 */
	protected void setZone(String zone) {
		this.zone = zone;
	}

	/**
	 * Gets the zone.<br>
	 * @return the zone.<br>
	 */
	public String getZone() {
		return zone;
	}


	/** 
	 * Sets the country.<br>
	 * @param country the country to set.<br>
	 */
	protected void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Gets the city.<br>
	 * @return the city.<br>
	 */
	public String getCity() {
		return city;
	}

	/**
	 *  Sets the city.<br>
	 * @param city the city to set.<br>
	 */
	protected void setCity(String city) {
		this.city = city;
	}
}
