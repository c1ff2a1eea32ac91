package com.taldevia.mail.manager;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.ServerSetup;
import com.taldevia.mail.manager.model.persistence.xml.XMLMessage;
import com.taldevia.mail.model.Mail;
import com.taldevia.manager.platform.EmptyPlatformManagerImpl;

import java.security.Security;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * GMail's hosts resolve to this machine (stubs/hosts, given to the test JVM), where GreenMail listens on GMail's ports.
 */
public class GMailManagerTest {

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup[] { new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
			new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS) });

	@BeforeClass
	public static void trustGreenMail() {
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
	}

	@Test
	public void sendsAndReadsThroughGMail() throws Exception {
		greenMail.setUser("jane@gmail.com", "jane@gmail.com", "pw");
		final GMailManager aManager = new GMailManager(new EmptyPlatformManagerImpl(), "jane@gmail.com", "pw");
		aManager.start();
		aManager.getSender().send(new Mail("jane@gmail.com", "jane@gmail.com", "Hello", "Hi Jane"));

		final List<XMLMessage> aMessageList = aManager.getReceiver().getXMLMessages("imaps://jane%40gmail.com@imap.gmail.com:993/INBOX");
		assertEquals(1, aMessageList.size());
		assertEquals("Hello", aMessageList.get(0).getSubject());
		aManager.stop();
	}

}
