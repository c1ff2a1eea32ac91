package com.taldevia.mail.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldevia.datatype.email.Email;
import com.taldevia.datatype.xml.XMLElement;
import com.taldevia.util.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;
import java.util.TreeSet;

import javax.mail.Message;
import javax.activation.DataHandler;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Test;

public class MailTest {

	/**
	 * A message as a server gives it: built, written and read back.
	 */
	public static MimeMessage receive(final MimeMessage aMessage) throws Exception {
		aMessage.saveChanges();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		aMessage.writeTo(out);
		return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void readsAReceivedMessage() throws Exception {
		final MimeMessage aMessage = new MimeMessage(Session.getInstance(new Properties()));
		aMessage.setFrom(new InternetAddress("Alice <alice@mail.example>"));
		aMessage.setRecipients(Message.RecipientType.TO, "bob@mail.example, carol@mail.example");
		aMessage.setRecipients(Message.RecipientType.CC, "dave@mail.example");
		aMessage.setRecipients(Message.RecipientType.BCC, "erin@mail.example");
		aMessage.setSubject("Report");
		final MimeBodyPart aText = new MimeBodyPart();
		aText.setContent("<b>Hello</b>", "text/html; charset=ISO-8859-1");
		final MimeBodyPart anAttachment = new MimeBodyPart();
		anAttachment.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 1, 2, 3 }, "application/octet-stream")));
		anAttachment.setFileName("data.bin");
		anAttachment.setDisposition(Part.ATTACHMENT);
		aMessage.setContent(new MimeMultipart(aText, anAttachment));

		final Mail aMail = new Mail(receive(aMessage));

		assertEquals("Alice <alice@mail.example>", aMail.getFrom().toString());
		assertEquals(new TreeSet<Email>(Email.getAsEmailList("bob@mail.example;carol@mail.example")), aMail.getTOList());
		assertTrue(aMail.getCCList().contains(new Email("dave@mail.example")));
		assertTrue(aMail.getBCCList().contains(new Email("erin@mail.example")));
		assertEquals("Report", aMail.getSubject());
		assertTrue(aMail.getContentType().startsWith("multipart/mixed"));
		assertEquals("<b>Hello</b>", aMail.getContent());
		Attachment aData = null;
		for (final Attachment anItem : aMail.getAttachmentList()) {
			if ("data.bin".equals(anItem.getName())) {
				aData = anItem;
			}
		}
		assertNotNull(aData);
		assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtil.getData(aData.getFile()));

		final XMLElement anElement = aMail.getXMLElement();
		assertEquals(aMail.getMessageId(), anElement.getString("message-id", null));
		assertEquals("Alice <alice@mail.example>", anElement.getString("from", null));
		assertEquals("bob@mail.example+carol@mail.example", anElement.getString("to", null));
		assertEquals("dave@mail.example", anElement.getString("cc", null));
		assertEquals("erin@mail.example", anElement.getString("bcc", null));
		assertEquals(aMail.getSentDate(), anElement.getDate("sent-date", null));
		assertEquals("Report", anElement.getFirstElement("subject").getContent());
		assertEquals(aMail.getContentType(), anElement.getFirstElement("content").getString("content-type", null));
		assertEquals("<b>Hello</b>", anElement.getFirstElement("content").getContent());
	}

}
