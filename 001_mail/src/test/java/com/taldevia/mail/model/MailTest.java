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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
		final MimeBodyPart aPlain = new MimeBodyPart();
		aPlain.setText("Hello");
		final MimeBodyPart aText = new MimeBodyPart();
		aText.setContent("<b>Hello</b>", "text/html; charset=ISO-8859-1");
		final MimeBodyPart anAlternative = new MimeBodyPart();
		anAlternative.setContent(new MimeMultipart("alternative", aPlain, aText));
		final MimeBodyPart anAttachment = new MimeBodyPart();
		anAttachment.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 1, 2, 3 }, "application/octet-stream")));
		anAttachment.setFileName("data.bin");
		anAttachment.setDisposition(Part.ATTACHMENT);
		final MimeBodyPart aNotes = new MimeBodyPart();
		aNotes.setText("notes");
		aNotes.setFileName("notes.txt");
		aNotes.setDisposition(Part.ATTACHMENT);
		final MimeBodyPart anInline = new MimeBodyPart();
		anInline.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 4 }, "image/png")));
		anInline.setFileName("logo.png");
		anInline.setDisposition(Part.INLINE);
		final MimeMessage aForwarded = new MimeMessage(Session.getInstance(new Properties()));
		aForwarded.setSubject("Forwarded");
		aForwarded.setText("Earlier");
		final MimeBodyPart aForward = new MimeBodyPart();
		aForward.setContent(aForwarded, "message/rfc822");
		aForward.setFileName("forwarded.eml");
		aForward.setDisposition(Part.ATTACHMENT);
		aMessage.setContent(new MimeMultipart(anAlternative, anAttachment, aNotes, anInline, aForward));

		final Mail aMail = new Mail(receive(aMessage));

		assertEquals("Alice <alice@mail.example>", aMail.getFrom().toString());
		assertEquals(new TreeSet<Email>(Email.getAsEmailList("bob@mail.example;carol@mail.example")), aMail.getTOList());
		assertTrue(aMail.getCCList().contains(new Email("dave@mail.example")));
		assertTrue(aMail.getBCCList().contains(new Email("erin@mail.example")));
		assertEquals("Report", aMail.getSubject());
		assertEquals(Mail.DEFAULT_CONTENT_TYPE, aMail.getContentType());
		// The richest alternative, without the attachments' text
		assertEquals("<b>Hello</b>", aMail.getContent());
		Attachment aData = null;
		final List<String> aNameList = new ArrayList<String>();
		for (final Attachment anItem : aMail.getAttachmentList()) {
			aNameList.add(anItem.getName());
			if ("data.bin".equals(anItem.getName())) {
				aData = anItem;
			}
		}
		assertNotNull(aData);
		assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtil.getData(aData.getFile()));
		// Inline ones too, not the text of the mail
		Collections.sort(aNameList);
		assertEquals(Arrays.asList("data.bin", "forwarded.eml", "logo.png", "notes.txt"), aNameList);
		// Sent again as it was read
		final MimeMessage aResent = receive(aMail.getMessage(Session.getInstance(new Properties())));
		assertEquals("<b>Hello</b>", ((MimeMultipart) aResent.getContent()).getBodyPart(0).getContent());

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
