package com.taldevia.mail.model;

import com.taldevia.util.Util;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MailUtil {

	private static int attachementIndex = 0;
	
	public static ArrayList<Attachment> getAttachment(Object anObject) throws Exception{
		ArrayList<Attachment> anAttachementList = new ArrayList<Attachment>();
		fillAttachment(anAttachementList, anObject);
		return anAttachementList;
	}
	
	public static void fillAttachment(ArrayList<Attachment> anAttachementList, Object anObject) throws Exception {
		if (anObject instanceof Multipart) {
			Multipart aMultipart = (Multipart) anObject;
			for (int i = 0; i < aMultipart.getCount(); i++) {
				fillAttachment(anAttachementList, aMultipart.getBodyPart(i));
			}
		} else if (anObject instanceof MimeMultipart) {
			MimeMultipart aMimeMultipart = (MimeMultipart) anObject;
			for (int i = 0; i < aMimeMultipart.getCount(); i++) {
				fillAttachment(anAttachementList, aMimeMultipart.getBodyPart(i));
			}
		} else if (anObject instanceof MimeBodyPart) {
			MimeBodyPart aMimeBodyPart = (MimeBodyPart) anObject;
			fillAttachment(anAttachementList, aMimeBodyPart.getContent());
		}
		if (anObject instanceof Part) {
			Part aPart = (Part) anObject;
			if(Util.isEmptyOrNullString(aPart.getDisposition()) || "attachment".equals(aPart.getDisposition())){
				String aFilename = aPart.getFileName();
				if(Util.isEmptyOrNullString(aFilename)){
					aFilename = "Attachment_" + new DecimalFormat("000000").format(attachementIndex++);
				}
				File aFile = File.createTempFile(aFilename, "temp");
				((MimeBodyPart)aPart).saveFile(aFile);
				Attachment anAttachment = new Attachment();
				anAttachment.setName(aFilename);
				anAttachment.setFile(aFile);
				anAttachementList.add(anAttachment);
			}
		}
	}
	
	public static String getContentString(Object anObject) throws Exception {
		if (anObject instanceof String) {
			String aContentString = (String) anObject;
			return aContentString;
		} else if (anObject instanceof Multipart) {
			String aContent = "";
			Multipart aMultipart = (Multipart) anObject;
			for (int i = 0; i < aMultipart.getCount(); i++) {
				String aContentString = getContentString(aMultipart
						.getBodyPart(i));
				if (!Util.isEmptyOrNullString(aContentString)) {
					aContent += aContentString;
				}
			}
			return aContent;
		} else if (anObject instanceof MimeMultipart) {
			String aContent = "";
			MimeMultipart aMimeMultipart = (MimeMultipart) anObject;
			for (int i = 0; i < aMimeMultipart.getCount(); i++) {
				String aContentString = getContentString(aMimeMultipart
						.getBodyPart(i));
				if (!Util.isEmptyOrNullString(aContentString)) {
					aContent += aContentString;
				}
			}
			return aContent;
		} else if (anObject instanceof MimeBodyPart) {
			MimeBodyPart aMimeBodyPart = (MimeBodyPart) anObject;
			Object aContent = aMimeBodyPart.getContent();
			if (aContent instanceof String) {
				return (String) aContent;
			} else {
				return getContentString(aContent);
			}
		} else if (anObject instanceof InputStream) {
			return "";
		} else {
			throw new Exception("Mail type not supported : "
					+ anObject.getClass());
		}
	}

}
