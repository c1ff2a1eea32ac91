package com.taldevia.mail.model.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldevia.mail.model.MailTest;

import java.io.File;
import java.util.Arrays;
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
		final MimeMessage aForwarded = new MimeMessage(Session.getInstance(new Properties()));
		aForwarded.setText("Earlier");
		final MimeBodyPart aForward = new MimeBodyPart();
		aForward.setContent(aForwarded, "message/rfc822");
		aForward.setFileName("forwarded.eml");
		aMessage.setContent(new MimeMultipart("mixed", aHtml, anAttachment, aForward));
		final File aTempDirectory = new File(System.getProperty("java.io.tmpdir"));
		final List<String> aTempFileList = Arrays.asList(aTempDirectory.list());

		final XMLMail aMail = new XMLMail(MailTest.receive(aMessage));
		// The attachments' data is kept in memory, not in files
		for (final String aFileName : aTempDirectory.list()) {
			assertTrue(aTempFileList.contains(aFileName) || !aFileName.endsWith("attachment"));
		}

		assertEquals("emailpub@milimel.com", aMail.getFrom().toString());
		assertEquals("Offer", aMail.getSubject());
		final XMLMailPart aContentPart = aMail.getContentPart();
		assertEquals(XMLMailPart.Type.MULTIPART, aContentPart.getType());
		assertEquals("multipart/mixed", aContentPart.getContentType().getBaseType());
		final List<XMLMailPart> aPartList = aContentPart.getParts();
		assertEquals(XMLMailPart.Type.BODYPART, aPartList.get(0).getType());
		assertEquals("text/html", aPartList.get(0).getContentType().getBaseType());
		assertEquals("coupon.pdf", aPartList.get(1).getFileName());
		assertEquals("Earlier", aPartList.get(2).getParts().get(0).getParts().get(0).getContent().trim());
		assertEquals("<a href='http://x.example/?log=1'>go</a>", aContentPart.getHtmlContent());

		final List<XMLMailAttachment> anAttachmentList = aMail.getAttachments();
		assertEquals(2, anAttachmentList.size());
		assertEquals("forwarded.eml", anAttachmentList.get(1).getFileName());
		assertEquals("coupon.pdf", anAttachmentList.get(0).getFileName());
		assertEquals(4, anAttachmentList.get(0).getFileSize());
		assertArrayEquals(new byte[] { 7, 8, 9, 10 }, aMail.getAttachmentData(anAttachmentList.get(0)));
	}

}
