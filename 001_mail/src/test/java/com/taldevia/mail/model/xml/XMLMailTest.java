package com.taldevia.mail.model.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.taldevia.mail.model.MailTest;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Test;

public class XMLMailTest {

	@Test
	public void readsAMessageAsXML() throws Exception {
		final MimeMessage aMessage = new MimeMessage(Session.getInstance(new Properties()));
		aMessage.setFrom(new InternetAddress("emailpub@milimel.com"));
		aMessage.setRecipients(MimeMessage.RecipientType.TO, "jane@mail.example");
		aMessage.setSubject("Offer");
		final MimeBodyPart aHtml = new MimeBodyPart();
		aHtml.setContent("<a href='http://x.example/?log=1'>go</a>", "text/html; charset=UTF-8");
		final MimeBodyPart anAttachment = new MimeBodyPart();
		anAttachment.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 7, 8, 9, 10 }, "application/octet-stream")));
		anAttachment.setFileName("coupon.pdf");
		anAttachment.setDisposition(Part.ATTACHMENT);
		aMessage.setContent(new MimeMultipart("mixed", aHtml, anAttachment));

		final XMLMail aMail = new XMLMail(MailTest.receive(aMessage));

		assertEquals("emailpub@milimel.com", aMail.getFrom().toString());
		assertEquals("Offer", aMail.getSubject());
		final XMLMailPart aContentPart = aMail.getContentPart();
		assertEquals(XMLMailPart.Type.MULTIPART, aContentPart.getType());
		assertEquals("multipart/mixed", aContentPart.getContentType().getBaseType());
		final List<XMLMailPart> aPartList = aContentPart.getParts();
		assertEquals(XMLMailPart.Type.BODYPART, aPartList.get(0).getType());
		assertEquals("text/html", aPartList.get(0).getContentType().getBaseType());
		assertEquals("coupon.pdf", aPartList.get(1).getFileName());
		assertEquals("<a href='http://x.example/?log=1'>go</a>", aContentPart.getHtmlContent());

		final List<XMLMailAttachment> anAttachmentList = aMail.getAttachments();
		assertEquals(1, anAttachmentList.size());
		assertEquals("coupon.pdf", anAttachmentList.get(0).getFileName());
		assertEquals(4, anAttachmentList.get(0).getFileSize());
		assertArrayEquals(new byte[] { 7, 8, 9, 10 }, aMail.getAttachmentData(anAttachmentList.get(0)));
	}

}
