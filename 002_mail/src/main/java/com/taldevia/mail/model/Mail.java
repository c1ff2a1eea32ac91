/*
 * Holds one e-mail: sender, TO, CC and BCC sets, subject, content with its type, named attachments
 * and dates. It converts both ways with JavaMail. Mails are built from fields for sending, or from
 * a received MimeMessage, whose body is flattened to a string and whose attachments MailUtil
 * copies to temp files. getMessage turns the fields into a MimeMessage for a session, and
 * getXMLElement turns them into an XML element.
 */
package com.taldevia.mail.model;

import com.taldevia.datatype.DataType;
import com.taldevia.datatype.email.Email;
import com.taldevia.datatype.xml.XMLElement;
import com.taldevia.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mail {

	private static final String ISO = "ISO-8859-1";

	/**
	 * Used whenever the content type given is null or empty: HTML in ISO-8859-1.
	 */
	public static final String DEFAULT_CONTENT_TYPE = "text/html; charset=" + ISO;

	private static final String MULTIPART_RELATED_NAME = "related";

	/**
	 * Inline parts are shown inside the body and referenced from the HTML by Content-ID;
	 * attachment parts are offered as separate files.
	 */
	private static final String ATTACHMENT_DISPOSITION_INCLUDE = "inline";
	
	private static final String ATTACHMENT_DISPOSITION_NOT_INCLUDE = "attachment";

	private final String messageId;

	private final Email from;

	/**
	 * Recipient sets are TreeSets, so Email values must be comparable; they come out sorted, and
	 * values that compare equal collapse into one.
	 */
	private final Set<Email> TOList = new TreeSet<Email>();

	private final Set<Email> CCList = new TreeSet<Email>();

	private final Set<Email> BCCList = new TreeSet<Email>();

	private final String subject;

	private final String contentType;

	private final String content;
	
	/**
	 * Keyed by attachment name, so adding a second attachment with the same name replaces the
	 * first.
	 */
	private final Map<String, Attachment> attachmentMap = new TreeMap<String, Attachment>();

	private Date sentDate = null;
	private Date receivedDate = null;

	public Mail(String aFrom, String aTO, String aSubject, String aContent) {
		this(new Email(aFrom), new Email(aTO), aSubject, null, aContent);
	}

	public Mail(String aFrom, String aTO, String aSubject, String aContentType,
			String aContent) {
		this(new Email(aFrom), new Email(aTO), aSubject, aContentType, aContent);
	}

	/**
	 * Mails built here carry no message id; only a received MimeMessage supplies one.
	 */
	public Mail(Email aFrom, Email aTO, String aSubject, String aContentType,
			String aContent) {
		messageId = null;
		from = aFrom;
		TOList.add(aTO);
		subject = aSubject;
		if (!Util.isEmptyOrNullString(aContentType)) {
			contentType = aContentType;
		} else {
			contentType = DEFAULT_CONTENT_TYPE;
		}
		content = aContent;
	}

	/**
	 * A null or empty collection leaves the matching set empty instead of being passed to addAll.
	 */
	public Mail(Email aFrom, Collection<Email> aTOList,
			Collection<Email> aCCList, Collection<Email> aBCCList,
			String aSubject, String aContentType, String aContent) {
		messageId = null;
		from = aFrom;
		if (!Util.isEmptyOrNullCollection(aTOList)) {
			TOList.addAll(aTOList);
		}
		if (!Util.isEmptyOrNullCollection(aCCList)) {
			CCList.addAll(aCCList);
		}
		if (!Util.isEmptyOrNullCollection(aBCCList)) {
			BCCList.addAll(aBCCList);
		}
		subject = aSubject;
		if (!Util.isEmptyOrNullString(aContentType)) {
			contentType = aContentType;
		} else {
			contentType = DEFAULT_CONTENT_TYPE;
		}
		content = aContent;
	}

	public Mail(MimeMessage aMessage) throws Exception {
		// Extract emails
		messageId = aMessage.getMessageID();
		// Only the first From address is kept.
		from = new Email(aMessage.getFrom()[0]);
		Collection<Email> aTOList = Email.getEmailList(aMessage.getRecipients(Message.RecipientType.TO));
		if (!Util.isEmptyOrNullCollection(aTOList)) {
			TOList.addAll(aTOList);
		}
		Collection<Email> aCCList = Email.getEmailList(aMessage
				.getRecipients(Message.RecipientType.CC));
		if (!Util.isEmptyOrNullCollection(aCCList)) {
			CCList.addAll(aCCList);
		}
		Collection<Email> aBCCList = Email.getEmailList(aMessage
				.getRecipients(Message.RecipientType.BCC));
		if (!Util.isEmptyOrNullCollection(aBCCList)) {
			BCCList.addAll(aBCCList);
		}

		// Extract meta data
		subject = aMessage.getSubject();
		String aContentType = aMessage.getContentType();
		// A multipart message keeps its multipart type here, while content, set next by MailUtil,
		// holds its parts flattened to one string: the last part of an alternative, other text
		// parts joined, attachments skipped.
		if (!Util.isEmptyOrNullString(aContentType)) {
			contentType = aContentType;
		} else {
			contentType = DEFAULT_CONTENT_TYPE;
		}

		// Extract content
		content = MailUtil.getContentString(aMessage.getContent());
		
		// Extract attachment
		ArrayList<Attachment> anAttachmentList = MailUtil.getAttachment(aMessage.getContent());
		if(!Util.isEmptyOrNullCollection(anAttachmentList)){
			for(Attachment anAttachment : anAttachmentList){
				// When attachments share a name, only the last one read is kept.
				attachmentMap.put(anAttachment.getName(), anAttachment);
			}
		}
		
		// Extract date
		setSentDate(aMessage.getSentDate());
		setReceivedDate(aMessage.getReceivedDate());
	}
	
	public void addAttachment(String aName, String aFilePath, boolean isInclude) throws FileNotFoundException{
		addAttachment(aName, new File(aFilePath),isInclude);
	}	
	
	public void addAttachment(String aName, File aFile, boolean isInclude) throws FileNotFoundException{
		// Fails here, so a missing file is reported when added rather than when the message is
		// built.
		if(!aFile.exists()){
			throw new FileNotFoundException("File(" + aFile.getPath() + ") does not exist.");
		}
		Attachment anAttachment = new Attachment();
		anAttachment.setName(aName);
		anAttachment.setFile(aFile);
		anAttachment.setInclude(isInclude);
		addAttachment(anAttachment);
	}
	
	public void addAttachment(Attachment anAttachment){
		attachmentMap.put(anAttachment.getName(), anAttachment);
	}
		
	/**
	 * Returns the live view of the map values, in name order.
	 */
	public Collection<Attachment> getAttachmentList(){
		return attachmentMap.values();
	}

	public String getMessageId() {
		return messageId;
	}

	/**
	 * Returns the live set, so changes made by the caller alter this mail.
	 */
	public Set<Email> getTOList() {
		return TOList;
	}

	public Set<Email> getCCList() {
		return CCList;
	}

	public Set<Email> getBCCList() {
		return BCCList;
	}

	public Email getFrom() {
		return from;
	}
	
	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date aSentDate) {
		this.sentDate = aSentDate;
	}
	
	public Date getReceivedDate() {
		return receivedDate;
	}
	
	public void setReceivedDate(Date aReceivedDate) {
		this.receivedDate = aReceivedDate;
	}
	
	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public XMLElement getXMLElement() throws Exception {
		XMLElement anElement = new XMLElement("mail");
		// The message-id attribute is set even when it is null, as it is for mails built locally.
		anElement.setAttribute("message-id", messageId);
		anElement.setAttribute("from", from.toString());
		if (!Util.isEmptyOrNullCollection(TOList)) {
			// Addresses are joined with '+', so two TO entries become one attribute in their
			// sorted order.
			anElement.setAttribute("to", Util.formatCollectionAsString(TOList,
					'+'));
		}
		if (!Util.isEmptyOrNullCollection(CCList)) {
			anElement.setAttribute("cc", Util.formatCollectionAsString(CCList,
					'+'));
		}
		if (!Util.isEmptyOrNullCollection(BCCList)) {
			anElement.setAttribute("bcc", Util.formatCollectionAsString(
					BCCList, '+'));
		}
		if (sentDate != null) {
			anElement.setAttribute("sent-date", DataType.CHRONO.getConverter()
					.genericFormatAsString(sentDate));
		}
		if (receivedDate != null) {
			anElement.setAttribute("received-date", DataType.CHRONO.getConverter()
					.genericFormatAsString(receivedDate));
		}
		XMLElement aSubjectElement = anElement.addElement("subject");
		aSubjectElement.setContent(subject);
		XMLElement aContentElement = anElement.addElement("content");
		aContentElement.setAttribute("content-type", contentType);
		aContentElement.setContent(content);
		return anElement;
	}

	/**
	 * Recipients are added in set order; with attachments, the body becomes a multipart/related
	 * whose first part is the content.
	 */
	public MimeMessage getMessage(Session aSession) throws MessagingException {
		MimeMessage aMimeMessage = new MimeMessage(aSession);
		aMimeMessage.setFrom(from.getAsAddress());
		if (!Util.isEmptyOrNullCollection(TOList)) {
			for (Email anEmail : TOList) {
				aMimeMessage.addRecipient(Message.RecipientType.TO, anEmail
						.getAsAddress());
			}
		}
		if (!Util.isEmptyOrNullCollection(CCList)) {
			for (Email anEmail : CCList) {
				aMimeMessage.addRecipient(Message.RecipientType.CC, anEmail
						.getAsAddress());
			}
		}
		if (!Util.isEmptyOrNullCollection(BCCList)) {
			for (Email anEmail : BCCList) {
				aMimeMessage.addRecipient(Message.RecipientType.BCC, anEmail
						.getAsAddress());
			}
		}
		aMimeMessage.setSubject(subject);
		if(!Util.isEmptyOrNullMap(attachmentMap)){
			MimeBodyPart aContentBodyPart = new MimeBodyPart();
			aContentBodyPart.setContent(content, contentType);
			MimeMultipart aMultipart = new MimeMultipart(MULTIPART_RELATED_NAME);
			aMultipart.addBodyPart(aContentBodyPart);
			for(Attachment anAttachment: attachmentMap.values()){
				MimeBodyPart anAttachmentBodyPart = new MimeBodyPart();
				// A FileDataSource reads the file only when the message is written out, so the
				// file must still exist at send time.
				anAttachmentBodyPart.setDataHandler(new DataHandler(new FileDataSource(anAttachment.getFile())));
				anAttachmentBodyPart.setFileName(anAttachment.getName());
				if(anAttachment.isInclude()){
					anAttachmentBodyPart.setDisposition(ATTACHMENT_DISPOSITION_INCLUDE);
					// The angle brackets form the Content-ID, so the HTML content can point at
					// this part with cid: followed by the attachment name.
					anAttachmentBodyPart.setHeader("Content-ID", '<' +  anAttachment.getName() + '>');
				}else{
					anAttachmentBodyPart.setDisposition(ATTACHMENT_DISPOSITION_NOT_INCLUDE);
				}
				aMultipart.addBodyPart(anAttachmentBodyPart);
			}
			aMimeMessage.setContent(aMultipart);
		}else{
			aMimeMessage.setContent(content, contentType);
		}
		// The sent date is the time of this call, not the stored sentDate field.
		aMimeMessage.setSentDate(Calendar.getInstance().getTime());
		return aMimeMessage;
	}
	
}
