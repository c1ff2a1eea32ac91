/*
 * Stores the header data of one mail message as attributes of a message XML element, read and
 * written through typed accessors of the XML base class.
 */
package com.taldevia.mail.manager.model.persistence.xml;

import com.taldevia.datatype.email.Email;
import com.taldevia.datatype.xml.XMLElement;

import java.util.Date;

import javax.mail.Address;

public class XMLMessage extends XMLElement {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "message";
	public static final String ATTRIBUTE_MESSAGE_NUMBER = "message-number";
	public static final String ATTRIBUTE_UNIQUE_ID = "unique-id";
	public static final String ATTRIBUTE_SUBJECT = "subject";
	public static final String ATTRIBUTE_FROM = "from";
	public static final String ATTRIBUTE_RECEIVED_DATE = "received-date";

	public XMLMessage() {
		super(ELEMENT_NAME);
	}

	public XMLMessage(final XMLElement anElement) throws Exception {
		super(anElement);
	}

	public int getMessageNumber() {
		// A missing message number yields -1. Subject, sender and received date likewise fall back
		// to null, while the unique id is read as mandatory.
		return getInt(ATTRIBUTE_MESSAGE_NUMBER, -1);
	}

	public void setMessageNumber(final int aMessageNumber) throws Exception {
		setInt(ATTRIBUTE_MESSAGE_NUMBER, aMessageNumber);
	}

	public String getUniqueId() throws Exception {
		return getMandatoryString(ATTRIBUTE_UNIQUE_ID);
	}

	public void setUniqueId(final String anUniqueId) throws Exception {
		setString(ATTRIBUTE_UNIQUE_ID, anUniqueId);
	}

	public String getSubject() throws Exception {
		return getString(ATTRIBUTE_SUBJECT, null);
	}

	public void setSubject(final String aSubject) throws Exception {
		setString(ATTRIBUTE_SUBJECT, aSubject);
	}

	/**
	 * The stored sender string is read back as a javax.mail Address and wrapped in an Email, so
	 * setFrom must be given text that parses as an address; an absent attribute gives null.
	 */
	public Email getFrom() throws Exception {
		final Address anAddress = getAddress(ATTRIBUTE_FROM, null);
		if (anAddress != null) {
			return new Email(anAddress);
		}
		return null;
	}

	public void setFrom(final String aFrom) throws Exception {
		setString(ATTRIBUTE_FROM, aFrom);
	}

	public Date getReceivedDate() throws Exception {
		return getDate(ATTRIBUTE_RECEIVED_DATE, null);
	}

	public void setReceivedDate(final Date aReceivedDate) throws Exception {
		setDate(ATTRIBUTE_RECEIVED_DATE, aReceivedDate);
	}

}
