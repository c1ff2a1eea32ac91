package com.taldevia.mail.manager.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.taldevia.datatype.email.Email;
import com.taldevia.manager.log.EmptyLoggerImpl;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

public class ErrorSenderTest {

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	@Test
	public void mailsErrorReports() throws Exception {
		final MailSender aSender = new MailSender(new EmptyLoggerImpl(), "localhost", ServerSetupTest.SMTP.getPort(), null, null);
		aSender.start();
		final ErrorSender anErrorSender = new ErrorSender("taldevia", aSender, new Email("errors@mail.example"), Email.getAsEmailList("admin@mail.example"));

		final IllegalStateException anError = new IllegalStateException("Disk full");
		anErrorSender.onError(anError);
		anErrorSender.onError("Queue stalled\nat step 2");

		final MimeMessage[] aMessageList = greenMail.getReceivedMessages();
		assertEquals(2, aMessageList.length);
		assertEquals("[taldevia] ERROR -> Disk full", aMessageList[0].getSubject());
		final String aTrace = (String) aMessageList[0].getContent();
		assertTrue(aTrace.matches("<table><tr><td>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[^<]*</td></tr>"
				+ "<tr><td>java.lang.IllegalStateException: Disk full</td></tr>"
				+ "<tr><td>\tat com.taldevia.mail.manager.sender.ErrorSenderTest.mailsErrorReports.*</table>"));
		assertEquals(anError.getStackTrace().length + 2, aTrace.split("<tr>").length - 1);

		assertTrue(aMessageList[1].getSubject().startsWith("[taldevia] ERROR -> Queue stalled"));
		assertTrue(((String) aMessageList[1].getContent()).matches("<table><tr><td>[^<]+</td></tr><tr><td>Queue stalled</td></tr><tr><td>at step 2</td></tr></table>"));
	}

}
