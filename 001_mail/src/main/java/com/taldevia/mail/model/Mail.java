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

/**
 * Define the basic representation of an Email.
 * 
 * 
 */
public class Mail {
    
    /** Default character encoding */
    private static final String ISO = "ISO-8859-1";
    
    /** Default Content-Type */
    public static final String DEFAULT_CONTENT_TYPE = "text/html; charset=" + ISO;
    
    /** Name of the basic multipart "related" */
    private static final String MULTIPART_RELATED_NAME = "related";
    
    /** Disposition for an included attachment */
    private static final String ATTACHMENT_DISPOSITION_INCLUDE = "inline";

    /** Disposition for a not-included attachment */
    private static final String ATTACHMENT_DISPOSITION_NOT_INCLUDE = "attachment";

    
    /** ID of the Mail. */
    private final String messageId;
    /** Originator Email address of the Mail. FROM */
    private final Email from;
    /** List of recipient Email addresses. TO */
    private final Set<Email> TOList = new TreeSet<Email>();
    /** List of recipient Email addresses. CC (Carbon-Copy) */
    private final Set<Email> CCList = new TreeSet<Email>();
    /** List of recipient Email addresses. BCC (Blind Carbon-Copy) */
    private final Set<Email> BCCList = new TreeSet<Email>();
    
    /** Subject of the Mail. */
    private final String subject;
    /**  Content-Type of the content. */
    private final String contentType;
    /** Content of the MIME mail. */
    private final String content;
    /** Attachments of the Mail. */
    private final Map<String, Attachment> attachmentMap = new TreeMap<String, Attachment>();
    /** Sent Date of the mail. */
    private Date sentDate = null;
    /** Received Date of the mail. */
    private Date receivedDate = null;
    
    public Mail(String aFrom, String aTO, String aSubject, String aContent) {
        // Null content type selects DEFAULT_CONTENT_TYPE.
        this(new Email(aFrom), new Email(aTO), aSubject, null , aContent);
    }
    
    public Mail(String aFrom, String aTO, String aSubject, String aContentType, String aContent) {
        this(new Email(aFrom), new Email(aTO), aSubject, aContentType , aContent);
    }
    
    /**
     * Constructor of a mail with minimum information.
     * 
     * @param aFrom The source Email address of the mail
     * @param aTO One unique destination Email address
     * @param aSubject The Subject of the mail
     * @param aContentType The Content type of the mail
     * @param aContent The content of the content
     */
    public Mail(Email aFrom, Email aTO, String aSubject, String aContentType, String aContent) {
        // Only the MimeMessage constructor sets an id; built mails keep null.
        messageId = null;
        from = aFrom;
        // TreeSet: equal addresses are stored once and iterated in sorted order.
        TOList.add(aTO);
        subject = aSubject;
        // Null or empty falls back to DEFAULT_CONTENT_TYPE, as in the other constructors.
        if (!Util.isEmptyOrNull(aContentType)) {
            contentType = aContentType;
        }else{
            contentType = DEFAULT_CONTENT_TYPE;
        }
        content = aContent;
    }
    
    /**
     * Full Constructor of a mail. 
     * 
     * @param aFrom The source Email address of the mail
     * @param aTOList The list of TO destination Email addresses of the mail
     * @param aCCList The list of CC (Carbon-Copy) destination Email addresses of the mail
     * @param aBCCList The list of BCC (Blind Carbon-Copy) destination Email addresses of the mail
     * @param aSubject The Subject of the mail
     * @param aContentType The Content type of the mail
     * @param aContent The content of the content
     */
    public Mail(Email aFrom, Collection<Email> aTOList, Collection<Email>aCCList, Collection<Email>aBCCList, String aSubject, String aContentType, String aContent) {
        messageId = null;
        from = aFrom;
        // Null or empty collections leave the matching set empty.
        if (!Util.isEmptyOrNull(aTOList)) {
            TOList.addAll(aTOList);
        }
        if (!Util.isEmptyOrNull(aCCList)) {
            CCList.addAll(aCCList);
        }
        if (!Util.isEmptyOrNull(aBCCList)) {
            BCCList.addAll(aBCCList);
        }
        subject = aSubject;
        if (!Util.isEmptyOrNull(aContentType)) {
            contentType = aContentType;
        }else{
            contentType = DEFAULT_CONTENT_TYPE;
        }
        content = aContent;
    }

    public Mail(MimeMessage aMessage) throws Exception {
        messageId = aMessage.getMessageID();
        // Only the first From address is kept.
        from = new Email(aMessage.getFrom()[0]);
        Collection<Email> aTOList = Email.getEmailList(aMessage.getRecipients(Message.RecipientType.TO));
        if (!Util.isEmptyOrNull(aTOList)) {
            TOList.addAll(aTOList);
        }
        Collection<Email> aCCList = Email.getEmailList(aMessage.getRecipients(Message.RecipientType.CC));
        if (!Util.isEmptyOrNull(aCCList)) {
            CCList.addAll(aCCList);
        }
        Collection<Email> aBCCList = Email.getEmailList(aMessage.getRecipients(Message.RecipientType.BCC));
        if (!Util.isEmptyOrNull(aBCCList)) {
            BCCList.addAll(aBCCList);
        }
        subject = aMessage.getSubject();
        String aContentType = aMessage.getContentType();
        // The text of a multipart is flattened into one string, which takes the default type
        if (!Util.isEmptyOrNull(aContentType) && !aMessage.isMimeType("multipart/*")) {
            contentType = aContentType;
        }else{
            contentType = DEFAULT_CONTENT_TYPE;
        }
        content = MailUtil.getContentString(aMessage.getContent());
        ArrayList<Attachment> anAttachmentList = MailUtil.getAttachment(aMessage.getContent());
        if (!Util.isEmptyOrNull(anAttachmentList)) {
            for (Attachment anAttachment : anAttachmentList) {
                // Two received attachments may have the same name: each has a file of its own
                attachmentMap.put(anAttachment.getFile().getName(), anAttachment);
            }
        }
        // Either date may be null; getXMLElement then leaves that attribute out.
        setSentDate(aMessage.getSentDate());
        setReceivedDate(aMessage.getReceivedDate());
    }
    
    public void addAttachment(String aName, String aFilePath, boolean isInclude) throws FileNotFoundException {
        addAttachment(aName, new File(aFilePath), isInclude);
    }
    
    /**
     * Add an attachment to the content.
     * 
     * @param aName name of the attachment.
     * @param aFile File containing the attachment info.
     * 
     * @throws FileNotFoundException If the File does not exist.
     */
    public void addAttachment(String aName, File aFile, boolean isInclude) throws FileNotFoundException {
        // Existence is checked only here; the file is read later, when getMessage builds the part.
        if (!aFile.exists()) {
            throw new FileNotFoundException("File(" + aFile.getPath() + ") does not exist.");
        }
        Attachment anAttachment = new Attachment();
        anAttachment.setName(aName);
        anAttachment.setFile(aFile);
        anAttachment.setInclude(isInclude);
        addAttachment(anAttachment);
    }
    
    public void addAttachment(Attachment anAttachment) {
        // Keyed by name: a second attachment with the same name replaces the first.
        attachmentMap.put(anAttachment.getName(), anAttachment);
    }
    
    /**
     * Inner method : do not use it.
     */
    public Collection<Attachment> getAttachmentList() {
        // The map's values view is returned.
        return attachmentMap.values();
    }
    
    /**
     * Get the Message Id.
     * 
     * @return Id of the Mail.
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Get the Recipient Email Addresses. TO
     * 
     * @return List of the Recipients.
     */
    public Set<Email> getTOList() {
        // The internal set is returned, so changes by the caller alter this mail. The same holds
        // for the CC and BCC getters.
        return TOList;
    }

    /**
     * Get the Recipient Email Addresses. CC (Carbon-Copy)
     * 
     * @return List of the Recipients.
     */
    public Set<Email> getCCList() {
        return CCList;
    }

    /**
     * Get the Recipient Email Addresses. BCC (Blind Carbon-Copy)
     * 
     * @return List of the Recipients.
     */
    public Set<Email> getBCCList() {
        return BCCList;
    }

    /**
     * Get the Email Address of the Mail Originator.
     * 
     * @return the Originator Email Address
     */
    public Email getFrom() {
        return from;
    }

    /**
     * Get the Sent Date of the Mail.
     * 
     * @return the Sent Date
     */
    public Date getSentDate() {
        return sentDate;
    }
    
    /**
     * Inner method : do not use it.
     */
    public void setSentDate(Date aSentDate) {
        sentDate = aSentDate;
    }

    /**
     * Get the Received Date of the Mail.
     * 
     * @return the Received Date
     */
    public Date getReceivedDate() {
        return receivedDate;
    }
    
    /**
     * Inner method : do not use it.
     */
    public void setReceivedDate(Date aReceivedDate) {
        receivedDate = aReceivedDate;
    }

    /**
     * Get the Subject of the Mail.
     * 
     * @return the Subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Get the Content of the Mail.
     * 
     * @return the Content
     */
    public String getContent() {
        return content;
    }

    /**
     * Get the Content Type of the Mail.
     * 
     * @return the Content Type
     */
    public String getContentType() {
        return contentType;
    }


    /**
     * Recipient sets are joined with '+' and empty sets are omitted. message-id is set even when
     * null, as it is for built mails.
     */
    public XMLElement getXMLElement() throws Exception {
        final XMLElement anElement = new XMLElement("mail");
        anElement.setAttribute("message-id", messageId);
        anElement.setAttribute("from", from.toString());
        if (!Util.isEmptyOrNull(TOList)) {
            anElement.setAttribute("to", Util.formatAsString(TOList, '+'));
        }
        if (!Util.isEmptyOrNull(CCList)) {
            anElement.setAttribute("cc", Util.formatAsString(CCList, '+'));
        }
        if (!Util.isEmptyOrNull(BCCList)) {
            anElement.setAttribute("bcc", Util.formatAsString(BCCList, '+'));
        }
        if (sentDate != null) {
            anElement.setAttribute("sent-date", DataType.CHRONO.getConverter().genericFormatAsString(sentDate));
        }
        if (receivedDate != null) {
            anElement.setAttribute("received-date", DataType.CHRONO.getConverter().genericFormatAsString(receivedDate));
        }
        final XMLElement aSubjectElement = anElement.addElement("subject");
        aSubjectElement.setContent(subject);
        final XMLElement aContentElement = anElement.addElement("content");
        aContentElement.setAttribute("content-type", contentType);
        aContentElement.setContent(content);
        return anElement;
    }

    /**
     * Builds a new MimeMessage on each call. Without attachments the content is the single body;
     * with them it becomes the first part of a multipart/related, ahead of the attachments.
     */
    public MimeMessage getMessage(Session aSession) throws MessagingException {
        final MimeMessage aMimeMessage = new MimeMessage(aSession);
        aMimeMessage.setFrom(from.getAsAddress());
        if (!Util.isEmptyOrNull(TOList)) {
            for (Email anEmail : TOList) {
                aMimeMessage.addRecipient(Message.RecipientType.TO, anEmail.getAsAddress());                
            }
        }
        if (!Util.isEmptyOrNull(CCList)) {
            for (Email anEmail : CCList) {
                aMimeMessage.addRecipient(Message.RecipientType.CC, anEmail.getAsAddress());                
            }
        }
        if (!Util.isEmptyOrNull(BCCList)) {
            for (Email anEmail : BCCList) {
                aMimeMessage.addRecipient(Message.RecipientType.BCC, anEmail.getAsAddress());                
            }
        }
        aMimeMessage.setSubject(subject);
        if (!Util.isEmptyOrNull(attachmentMap)) {
            final MimeBodyPart aContentBodyPart = new MimeBodyPart();
            aContentBodyPart.setContent(content, contentType);
            final MimeMultipart aMultipart = new MimeMultipart(MULTIPART_RELATED_NAME);
            aMultipart.addBodyPart(aContentBodyPart);
            // TreeMap values come in name order, so attachments are emitted sorted by name.
            for (Attachment anAttachment : attachmentMap.values()) {
                MimeBodyPart anAttachmentBodyPart = new MimeBodyPart();
                // FileDataSource reads the file only when the message is written, so the file must
                // still exist then, not just when it was added.
                anAttachmentBodyPart.setDataHandler(new DataHandler(new FileDataSource(anAttachment.getFile())));
                anAttachmentBodyPart.setFileName(anAttachment.getName());
                if (anAttachment.isInclude()) {
                    anAttachmentBodyPart.setDisposition(ATTACHMENT_DISPOSITION_INCLUDE);
                    // Inline parts get Content-ID "<name>" so HTML content can point at them as
                    // "cid:name".
                    anAttachmentBodyPart.setHeader("Content-ID", "<" + anAttachment.getName() + ">");
                }else{
                    anAttachmentBodyPart.setDisposition(ATTACHMENT_DISPOSITION_NOT_INCLUDE);
                }
                aMultipart.addBodyPart(anAttachmentBodyPart);
            }
            aMimeMessage.setContent(aMultipart);
        } else {
            aMimeMessage.setContent(content, contentType);            
        }
        // Always stamps the current time; the sentDate field is not used here.
        aMimeMessage.setSentDate(Calendar.getInstance().getTime());
        return aMimeMessage;
    }

}
