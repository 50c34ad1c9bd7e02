package com.huawei.rcs.eab;

/**
 * The object of user's info.
 *
 */
public class EabMyInfo extends EabContact {

	/**
	 * set account ID
	 */
	@Override
	public void setUri(String accountId) {
		// The account ID is stored as the contact URI.
		super.setUri(accountId);
	}

	/**
	 * set name.
	 *
	 */
	@Override
	public void setName(String name) {
		// Like every override in this class, this only delegates to EabContact. No check or
		// conversion is added for the user's own record.
		super.setName(name);
	}

	/**
	 * Describes the sex of the contact.
	 */
	@Override
	public void setGender(String gender) {
		super.setGender(gender);
	}

	/**
	 * Describes the contacts job
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}

	/**
	 * Describes the contacts fax number.
	 */
	@Override
	public void setFax(String fax) {
		super.setFax(fax);
	}

	/**
	 * Describes the contacts email address
	 */

	@Override
	public void setEmail(String email) {
		super.setEmail(email);
	}

	/**
	 * Describes the contacts poc number
	 */

	@Override
	public void setPocNum(String pocNum) {
		super.setPocNum(pocNum);
	}

	/**
	 * Describes the contacts MessageNumber.
	 */
	@Override
	public void setMsgNum(String msgNum) {
		super.setMsgNum(msgNum);
	}

	/**
	 * Describes the contacts auto TEL number, its for communication between
	 * telephone
	 */
	@Override
	public void setAutoTel(String autoTel) {
		super.setAutoTel(autoTel);
	}

	/**
	 * Describes the contacts office TEL number, its for communication between
	 * telephone
	 */
	@Override
	public void setOfficeTel(String officeTel) {
		super.setOfficeTel(officeTel);
	}

	/**
	 * Describes the contacts home TEL number, its for communication between
	 * telephone
	 */
	@Override
	public void setHomeTel(String homeTel) {
		super.setHomeTel(homeTel);
	}

	/**
	 * Describes the contacts mobile phone TEL number, its for communication
	 * between telephone
	 */
	@Override
	public void setMobilePhone(String mobilePhone) {
		super.setMobilePhone(mobilePhone);
	}

	/**
	 * Describes the contact's second home tel
	 */
	@Override
	public void setSecondHomeTel(String tel) {
		super.setSecondHomeTel(tel);
	}

	/**
	 * Describes the contact's second office tel
	 */
	@Override
	public void setSecondOfficeTel(String tel) {
		super.setSecondOfficeTel(tel);
	}

	/**
	 * Describes the contact's second mobile tel
	 */
	@Override
	public void setSecondMobileTel(String tel) {
		super.setSecondMobileTel(tel);
	}

	/**
	 * Describes the contacts home address
	 */
	@Override
	public void setHomeAddress(String homeAddress) {
		super.setHomeAddress(homeAddress);
	}

	/**
	 * Describes the contacts office address
	 */
	@Override
	public void setOfficeAddress(String officeAddress) {
		super.setOfficeAddress(officeAddress);
	}

	/**
	 * Describes the contacts other address
	 */
	@Override
	public void setOtherAddress(String otherAddress) {
		super.setOtherAddress(otherAddress);
	}

	/**
	 * Describes the contacts age
	 */
	@Override
	public void setAge(int age) {
		// The age is passed through unchanged, with no range check here.
		super.setAge(age);
	}

	/**
	 * Describes the contacts birthday
	 */
	@Override
	public void setBirthday(String birthday) {
		// The birthday is kept as a string in whatever format the caller supplies.
		super.setBirthday(birthday);
	}

	/**
	 * Describes the contacts interest
	 */
	@Override
	public void setInterest(String interest) {
		super.setInterest(interest);
	}

	/**
	 * Describes the contacts country
	 */
	@Override
	public void setCountry(String country) {
		super.setCountry(country);
	}

	/**
	 * Describes the contacts zone
	 */
	@Override
	public void setZone(String zone) {
		super.setZone(zone);
	}

	/**
	 * Describes the contacts city
	 */
	@Override
	public void setCity(String city) {
		super.setCity(city);
	}
}
