package com.taldevia.mail.manager.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.taldevia.datatype.email.Email;
import com.taldevia.mail.model.Mail;
import com.taldevia.manager.log.EmptyLoggerImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailSenderTest {

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sendsToEveryRecipientWithItsAttachments() throws Exception {
		final MailSender aSender = new MailSender(new EmptyLoggerImpl(), "localhost", ServerSetupTest.SMTP.getPort(), null, null);
		aSender.start();
		final Mail aMail = new Mail(new Email("alice@mail.example"), Email.getAsEmailList("bob@mail.example"),
				Email.getAsEmailList("carol@mail.example"), Email.getAsEmailList("dave@mail.example"), "Report", null, "<b>Hi</b>");
		final File aLogo = folder.newFile("logo.png");
		Files.write(aLogo.toPath(), new byte[] { 1, 2, 3 });
		aMail.addAttachment("logo.png", aLogo, true);
		aMail.addAttachment("report.txt", Files.write(folder.newFile("report.txt").toPath(), "numbers".getBytes()).toString(), false);
		aSender.send(aMail);

		final MimeMessage[] aMessageList = greenMail.getReceivedMessages();
		assertEquals(3, aMessageList.length);
		for (final String aRecipient : new String[] { "bob@mail.example", "carol@mail.example", "dave@mail.example" }) {
			assertEquals(1, greenMail.getUserManager().getImapHostManager().getInbox(greenMail.getUserManager().getUserByEmail(aRecipient)).getMessageCount());
		}
		final MimeMessage aMessage = aMessageList[0];
		assertEquals("Report", aMessage.getSubject());
		assertEquals("bob@mail.example", aMessage.getRecipients(Message.RecipientType.TO)[0].toString());
		assertNull(aMessage.getRecipients(Message.RecipientType.BCC));
		final Multipart aMultipart = (Multipart) aMessage.getContent();
		assertEquals(3, aMultipart.getCount());
		assertEquals(Mail.DEFAULT_CONTENT_TYPE, aMultipart.getBodyPart(0).getContentType());
		final Part anInline = aMultipart.getBodyPart(1);
		assertEquals(Part.INLINE, anInline.getDisposition());
		assertEquals("<logo.png>", anInline.getHeader("Content-ID")[0]);
		final Part anAttached = aMultipart.getBodyPart(2);
		assertEquals(Part.ATTACHMENT, anAttached.getDisposition());
		assertEquals("report.txt", anAttached.getFileName());
		assertEquals("numbers", anAttached.getContent());

		aSender.sendUnsync(new Mail("alice@mail.example", "bob@mail.example", "Later", "text/plain", "later"));
		aSender.stop();
		assertEquals(4, greenMail.getReceivedMessages().length);
		assertEquals("Later", greenMail.getReceivedMessagesForDomain("bob@mail.example")[1].getSubject());
	}

	@Test
	public void failsOnAnUnreachableServerOrAMissingFile() throws Exception {
		final MailSender aSender = new MailSender(new EmptyLoggerImpl(), "localhost", 1, "alice@mail.example", "pw");
		aSender.start();
		final Mail aMail = new Mail("alice@mail.example", "bob@mail.example", "Report", "body");
		try {
			aSender.send(aMail);
			fail();
		} catch (Exception e) {
			assertEquals("Unable to send mail to(bob@mail.example)", e.getMessage());
		}
		try {
			aMail.addAttachment("missing", new File(folder.getRoot(), "missing").getPath(), false);
			fail();
		} catch (FileNotFoundException e) {
			// expected: the file does not exist
		}
	}

}
