package com.taldevia.mail.model;

import com.taldevia.util.Util;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MailUtil {

    /**
     * Shared by all calls, so numbering continues across mails: 0 gives "Attachment_000000".
     */
    private static int attachementIndex = 0;
    
    /**
     * Get the attachments of an email, each saved to a temporary file.
     * 
     * @param anObject the MimeMail content
     * @return The list of attachments
     * @throws Exception If a problem occurs
     */
    public static ArrayList<Attachment> getAttachment(Object anObject) throws Exception {
        ArrayList<Attachment> anAttachementList = new ArrayList<Attachment>();
        fillAttachment(anAttachementList, anObject);
        return anAttachementList;
    }

    /**
     * Walks nested multiparts depth-first. A body part is first searched through its content, then
     * tested as an attachment itself.
     */
    public static void fillAttachment(ArrayList<Attachment> anAttachementList, Object anObject) throws Exception {
        if (anObject instanceof Multipart) {
            Multipart aMultipart = (Multipart) anObject ;
            for (int i = 0; i < aMultipart.getCount(); i++) {
                fillAttachment(anAttachementList, aMultipart.getBodyPart(i));
            }
        } else if (anObject instanceof MimeMultipart ) {
            MimeMultipart aMimeMultipart = (MimeMultipart) anObject ;
            for (int i = 0; i < aMimeMultipart.getCount(); i++) {
                fillAttachment(anAttachementList, aMimeMultipart.getBodyPart(i));
            }
        } else if (anObject instanceof MimeBodyPart) {
            MimeBodyPart aMimeBodyPart = (MimeBodyPart) anObject ;
            fillAttachment(anAttachementList, aMimeBodyPart.getContent());
        }
        if (anObject instanceof Part) {
            Part aPart = (Part) anObject ;
            if (isAttachment(aPart)) {
                String aFilename = aPart.getFileName();
                if (Util.isEmptyOrNull(aFilename)) {
                    aFilename = "Attachment_" + new DecimalFormat("000000").format(attachementIndex++);
                }
                // createTempFile rejects prefixes under three characters, hence getTempFilePrefix.
                // The file is not deleted here; it stays with the Attachment.
                File aFile = File.createTempFile(getTempFilePrefix(aFilename), "temp");
                try (InputStream in = aPart.getInputStream()) {
                    // REPLACE_EXISTING is needed because createTempFile already made the empty
                    // file; without it Files.copy throws FileAlreadyExistsException.
                    Files.copy(in, aFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Attachment anAttachment = new Attachment();
                anAttachment.setName(aFilename);
                anAttachment.setFile(aFile);
                anAttachementList.add(anAttachment);
            }
        }
    }

    /**
     * An attachment is a part given as one, or named after a file (an inline image, for instance); not the text of the
     * mail nor a container of parts.
     */
    private static boolean isAttachment(Part aPart) throws Exception {
        return Part.ATTACHMENT.equals(aPart.getDisposition()) || !Util.isEmptyOrNull(aPart.getFileName());
    }

    private static String getTempFilePrefix(String aFilename) {
        // Path separators, colon and NUL become '_': "a/b:c" gives "a_b_c", and "x" is padded to
        // "x__".
        String aPrefix = aFilename.replaceAll("[\\\\/:\\x00]", "_");
        while (aPrefix.length() < 3) {
            aPrefix += "_";
        }
        return aPrefix;
    }

    /**
     * Get the content string of an email.
     * 
     * @param anObject the MimeMail content
     * @return The string content (original Mail's Message, no attachments, no sub-parts) 
     * @throws Exception If a problem occurs
     */
    public static String getContentString(Object anObject) throws Exception {
        if (anObject instanceof String) {
            return (String) anObject;
        } else if (anObject instanceof Multipart) {
            String aContent = "";
            Multipart aMultipart = (Multipart) anObject ;
            // The parts of an alternative are the same text, the last one the richest
            boolean isAlternative = aMultipart.getContentType().toLowerCase().startsWith("multipart/alternative");
            for (int i = 0; i < aMultipart.getCount(); i++) {
                String aContentString = getContentString(aMultipart.getBodyPart(i));
                if (!Util.isEmptyOrNull(aContentString)) {
                    // Outside an alternative, texts are joined with no separator.
                    aContent = isAlternative ? aContentString : aContent + aContentString;
                }
            }
            return aContent;
        } else if (anObject instanceof MimeMultipart ) {
            String aContent = "";
            MimeMultipart aMimeMultipart = (MimeMultipart) anObject ;
            for (int i = 0; i < aMimeMultipart.getCount(); i++) {
                String aContentString = getContentString(aMimeMultipart.getBodyPart(i));
                if (!Util.isEmptyOrNull(aContentString)) {
                    aContent += aContentString;
                }
            }
            return aContent;
        } else if (anObject instanceof MimeBodyPart) {
            MimeBodyPart aMimeBodyPart = (MimeBodyPart) anObject ;
            // Attachment text is kept out of the content string.
            if (isAttachment(aMimeBodyPart)) {
                return "";
            }
            Object aContent = aMimeBodyPart.getContent();
            if (aContent instanceof String) {
                return (String) aContent;
            }
            return getContentString(aContent);
        } else if (anObject instanceof InputStream || anObject instanceof Message) {
            return "";
        }else{
            // Any other content type is rejected rather than silently dropped.
            throw new Exception("Mail type not supported : " + anObject.getClass());
        }        
    }
}
