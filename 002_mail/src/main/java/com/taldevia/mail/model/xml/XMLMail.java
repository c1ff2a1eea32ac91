/*
 * Turns a javax.mail MimeMessage into an XML element named mail: header values become attributes,
 * and the body becomes a tree of XMLMailPart children built recursively from the message content.
 * While that tree is built, each part carrying a file name calls back into handleAttachment on
 * this mail. That method copies the part's bytes into an in-memory map and adds a mail-attachment
 * element holding only the index, file name and size. The getters read the attributes back,
 * converting them to dates, ints, addresses, string lists or ContentType. The attachment bytes
 * stay in this object's map, so getAttachmentData can answer only on the instance that ran
 * handleAttachment.
 */
package com.taldevia.mail.model.xml;

import com.taldevia.datatype.xml.XMLElement;
import com.taldevia.util.Util;
import com.taldevia.util.file.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;

public class XMLMail extends XMLElement {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME				= "mail";

	public static final String ATTRIBUTE_MESSAGE_ID		= "message-id";
	public static final String ATTRIBUTE_MESSAGE_NUMBER	= "message-number";
	public static final String ATTRIBUTE_MESSAGE_SIZE	= "message-size";
	public static final String ATTRIBUTE_CONTENT_TYPE	= "content-type";
	public static final String ATTRIBUTE_SENT_DATE		= "sent-date";
	public static final String ATTRIBUTE_RECEIVED_DATE	= "received-date";
	public static final String ATTRIBUTE_FROM			= "from";
	public static final String ATTRIBUTE_TO				= "to";
	public static final String ATTRIBUTE_CC				= "cc";
	public static final String ATTRIBUTE_BCC			= "bcc";
	public static final String ATTRIBUTE_SUBJECT		= "subject";
	public static final String ATTRIBUTE_SYSTEM_FLAGS	= "system-flags";
	public static final String ATTRIBUTE_USER_FLAGS		= "user-flags";
	public static final String ATTRIBUTE_FOLDER			= "folder";

	/**
	 * Counter shared by every handleAttachment call on this mail; it starts at 0 and grows by one
	 * per part with a file name, so keys in attachmentDataMap run 1, 2, 3 in the order parts are
	 * met.
	 */
	private int attachmentIndex = 0;

	/**
	 * Attachment bytes keyed by the index each attachment element was given; this map is a plain
	 * field, not an XML attribute, so the data sits beside the XML tree rather than in it.
	 */
	private final Hashtable<Integer, byte[]> attachmentDataMap = new Hashtable<Integer, byte[]>();

	/**
	 * Builds an empty mail element with no attributes, children or attachment data.
	 */
	public XMLMail() {
		super(ELEMENT_NAME);
	}

	/**
	 * Copies the headers first, then builds the content tree; the part constructors call
	 * handleAttachment on this object, which works because field initialisers have already created
	 * the counter and the map.
	 */
	public XMLMail(MimeMessage aMessage) throws Exception {
		super(ELEMENT_NAME);
		setMessageId(aMessage.getMessageID());
		setMessageNumber(aMessage.getMessageNumber());
		setMessageSize(aMessage.getSize());
		setSystemFlags(aMessage.getFlags().getSystemFlags());
		setUserFlags(aMessage.getFlags().getUserFlags());
		// A message not held in a folder leaves the folder attribute unset.
		if (aMessage.getFolder() != null) {
			setFolder(aMessage.getFolder().getFullName());
		}
		setContentType(aMessage.getContentType());
		setSentDate(aMessage.getSentDate());
		setReceivedDate(aMessage.getReceivedDate());

		// Only the first From address is stored; a null or empty array leaves the attribute unset.
		Address[] aFrom = aMessage.getFrom();
		if (!Util.isEmptyOrNull(aFrom)) {
			setFrom(aFrom[0]);
		}
		setTo(aMessage.getRecipients(Message.RecipientType.TO));
		setCc(aMessage.getRecipients(Message.RecipientType.CC));
		setBcc(aMessage.getRecipients(Message.RecipientType.BCC));

		setSubject(aMessage.getSubject());

		// Attachment elements are added to this mail while the part tree is being built, so they
		// are added as children before the root part is.
		XMLMailPart aXMLChildPart = new XMLMailPart(this, aMessage.getContent());
		addElement(aXMLChildPart);
	}

	public String getMessageId() {
		return super.getString(ATTRIBUTE_MESSAGE_ID, null);
	}

	public void setMessageId(String aMessageId) throws Exception {
		super.setString(ATTRIBUTE_MESSAGE_ID, aMessageId);
	}

	public String getFolder() {
		return super.getString(ATTRIBUTE_FOLDER, null);
	}

	public void setFolder(String aFolder) throws Exception {
		super.setString(ATTRIBUTE_FOLDER, aFolder);
	}

	/**
	 * Parses the stored lowercase string back into a ContentType; an absent or empty attribute
	 * gives null.
	 */
	public ContentType getContentType() throws Exception {
		String aContentTypeString = super.getString(ATTRIBUTE_CONTENT_TYPE, null);
		if (!Util.isEmptyOrNullString(aContentTypeString)) {
			return new ContentType(aContentTypeString);
		}
		return null;
	}

	public void setContentType(ContentType aContentType) throws Exception {
		if (aContentType != null) {
			setContentType(aContentType.toString());
		} else {
			super.removeAttribute(ATTRIBUTE_CONTENT_TYPE);
		}
	}

	/**
	 * The whole string is lowercased, parameters included: Text/HTML; charset=UTF-8 is stored as
	 * text/html; charset=utf-8. A null or empty value removes the attribute instead of storing it.
	 */
	public void setContentType(String aContentType) throws Exception {
		if (!Util.isEmptyOrNullString(aContentType)) {
			super.setString(ATTRIBUTE_CONTENT_TYPE, aContentType.toLowerCase());
		} else {
			super.removeAttribute(ATTRIBUTE_CONTENT_TYPE);
		}
	}

	public String getSubject() {
		return super.getString(ATTRIBUTE_SUBJECT, null);
	}

	public void setSubject(String aSubject) throws Exception {
		super.setString(ATTRIBUTE_SUBJECT, aSubject);
	}

	public Date getReceivedDate() throws Exception {
		return super.getDate(ATTRIBUTE_RECEIVED_DATE, null);
	}

	public void setReceivedDate(Date aReceivedDate) throws Exception {
		super.setDate(ATTRIBUTE_RECEIVED_DATE, aReceivedDate);
	}

	public Date getSentDate() throws Exception {
		return super.getDate(ATTRIBUTE_SENT_DATE, null);
	}

	public void setSentDate(Date aSentDate) throws Exception {
		super.setDate(ATTRIBUTE_SENT_DATE, aSentDate);
	}

	/**
	 * Returns 0 when the attribute is absent; the message size getter below does the same.
	 */
	public int getMessageNumber() throws Exception {
		return super.getInt(ATTRIBUTE_MESSAGE_NUMBER, 0);
	}

	public void setMessageNumber(int aMessageNumber) throws Exception {
		super.setInt(ATTRIBUTE_MESSAGE_NUMBER, aMessageNumber);
	}

	public int getMessageSize() throws Exception {
		return super.getInt(ATTRIBUTE_MESSAGE_SIZE, 0);
	}

	public void setMessageSize(int aMessageSize) throws Exception {
		super.setInt(ATTRIBUTE_MESSAGE_SIZE, aMessageSize);
	}

	public Address getFrom() throws Exception {
		return super.getAddress(ATTRIBUTE_FROM, null);
	}

	public void setFrom(Address aFrom) throws Exception {
		super.setAddress(ATTRIBUTE_FROM, aFrom);
	}

	/**
	 * Each recipient list is one attribute with the addresses joined by commas; the To, Cc and Bcc
	 * accessors all follow this pattern.
	 */
	public List<Address> getTo() throws Exception {
		return super.getAddressList(ATTRIBUTE_TO, ',');
	}

	public void setTo(ArrayList<Address> aTo) throws Exception {
		super.setAddressList(ATTRIBUTE_TO, ',', aTo);
	}

	public void setTo(Address[] aTo) throws Exception {
		super.setAddressList(ATTRIBUTE_TO, ',', aTo);
	}

	/**
	 * A null address yields an empty list that is still passed on, rather than skipping the call;
	 * the single-address Cc and Bcc setters do the same.
	 */
	public void setTo(Address aTo) throws Exception {
		ArrayList<Address> aValueList = new ArrayList<Address>();
		if (aTo != null) {
			aValueList.add(aTo);
		}
		super.setAddressList(ATTRIBUTE_TO, ',', aValueList);
	}

	public List<Address> getCc() throws Exception {
		return super.getAddressList(ATTRIBUTE_CC, ',');
	}

	public void setCc(List<Address> aCc) throws Exception {
		super.setAddressList(ATTRIBUTE_CC, ',', aCc);
	}

	public void setCc(Address[] aCc) throws Exception {
		super.setAddressList(ATTRIBUTE_CC, ',', aCc);
	}

	public void setCc(Address aCc) throws Exception {
		ArrayList<Address> aValueList = new ArrayList<Address>();
		if (aCc != null) {
			aValueList.add(aCc);
		}
		super.setAddressList(ATTRIBUTE_CC, ',', aValueList);
	}

	public List<Address> getBcc() throws Exception {
		return super.getAddressList(ATTRIBUTE_BCC, ',');
	}

	public void setBcc(List<Address> aBcc) throws Exception {
		super.setAddressList(ATTRIBUTE_BCC, ',', aBcc);
	}

	public void setBcc(Address[] aBcc) throws Exception {
		super.setAddressList(ATTRIBUTE_BCC, ',', aBcc);
	}

	public void setBcc(Address aBcc) throws Exception {
		ArrayList<Address> aValueList = new ArrayList<Address>();
		if (aBcc != null) {
			aValueList.add(aBcc);
		}
		super.setAddressList(ATTRIBUTE_BCC, ',', aValueList);
	}

	public List<String> getUserFlags() throws Exception {
		return super.getStringList(ATTRIBUTE_USER_FLAGS, ',');
	}

	public void setUserFlags(ArrayList<String> aUserFlags) throws Exception {
		super.setStringList(ATTRIBUTE_USER_FLAGS, ',', aUserFlags);
	}

	public void setUserFlags(String[] aUserFlags) throws Exception {
		super.setStringList(ATTRIBUTE_USER_FLAGS, ',', aUserFlags);
	}

	public List<String> getSystemFlags() throws Exception {
		return super.getStringList(ATTRIBUTE_SYSTEM_FLAGS, ',');
	}

	/**
	 * Maps each known javax.mail system flag to a lowercase word, so SEEN and FLAGGED become
	 * seen,flagged; flags not listed are skipped. A null or empty array removes the attribute.
	 */
	public void setSystemFlags(Flags.Flag[] aSystemFlags) throws Exception {
		if (!Util.isEmptyOrNull(aSystemFlags)) {
			ArrayList<String> aValueList = new ArrayList<String>();
			for (Flags.Flag aSystemFlag : aSystemFlags) {
				if (aSystemFlag == Flags.Flag.ANSWERED) {
					aValueList.add("answered");
				} else if (aSystemFlag == Flags.Flag.DELETED) {
					aValueList.add("deleted");
				} else if (aSystemFlag == Flags.Flag.DRAFT) {
					aValueList.add("draft");
				} else if (aSystemFlag == Flags.Flag.FLAGGED) {
					aValueList.add("flagged");
				} else if (aSystemFlag == Flags.Flag.RECENT) {
					aValueList.add("recent");
				} else if (aSystemFlag == Flags.Flag.SEEN) {
					aValueList.add("seen");
				} else if (aSystemFlag == Flags.Flag.USER) {
					aValueList.add("user");
				}
			}
			super.setStringList(ATTRIBUTE_SYSTEM_FLAGS, ',', aValueList);
		} else {
			super.removeAttribute(ATTRIBUTE_SYSTEM_FLAGS);
		}
	}

	/**
	 * Called by XMLMailPart for each part carrying a file name; a part without one is ignored. The
	 * stream is copied to a temporary file, read back into memory and the file deleted, then the
	 * bytes are stored and a mail-attachment child records the index, file name and byte count.
	 */
	public void handleAttachment(Part aPart) throws Exception {
		String aFileName = aPart.getFileName();
		if (!Util.isEmptyOrNullString(aFileName)) {
			// Post-increment: the temp file prefix uses the old index while the map key and the
			// attachment element use the new one; for the first attachment the prefix is 0000 and
			// the key is 1.
			String aFileNameIndex = ((new DecimalFormat("0000")).format(attachmentIndex++));
			File aFile = File.createTempFile(aFileNameIndex, "attachment");
			InputStream in = aPart.getInputStream();
			try {
				Files.copy(in, aFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			byte[] data = FileUtil.getData(aFile);
			// the data is kept in memory: the file is no longer needed
			aFile.delete();
			long aFileSize = data.length;
			attachmentDataMap.put(attachmentIndex, data);
			XMLMailAttachment anAttachement = new XMLMailAttachment(attachmentIndex, aFileName, aFileSize);
			addElement(anAttachement);
		}
	}

	/**
	 * Returns the mail-attachment children added by handleAttachment.
	 */
	public List<XMLMailAttachment> getAttachments() {
		return super.getElements("mail-attachment");
	}

	/**
	 * The MimeMessage constructor adds exactly one mail-part child, so the first one is the
	 * content root; null when there is none, as for a mail built with the no-argument constructor.
	 */
	public XMLMailPart getContentPart() {
		List<XMLMailPart> aPartList = super.getElements(XMLMailPart.ELEMENT_NAME);
		if (!Util.isEmptyOrNullCollection(aPartList)) {
			return aPartList.get(0);
		}
		return null;
	}

	/**
	 * Looks up the bytes under the attachment's file index; returns null when this object holds no
	 * data for it, for example when the attachment element belongs to another XMLMail instance.
	 */
	public byte[] getAttachmentData(XMLMailAttachment anAttachment) {
		return attachmentDataMap.get(anAttachment.getFileIndex());
	}

}
