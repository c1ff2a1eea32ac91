package com.taldevia.mail.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.taldevia.mail.manager.receiver.imap.GMailIMapReceiver;
import com.taldevia.mail.manager.receiver.pop3.GMailPop3Receiver;
import com.taldevia.mail.manager.receiver.pop3.HotmailPop3Receiver;
import com.taldevia.mail.manager.sender.FreeSender;
import com.taldevia.mail.manager.sender.GMailSender;
import com.taldevia.mail.manager.sender.HotmailSender;
import com.taldevia.manager.platform.EmptyPlatformManagerImpl;

import org.junit.Test;

public class MailFactoryTest {

	private final EmptyPlatformManagerImpl manager = new EmptyPlatformManagerImpl();

	@Test
	public void picksTheProviderOfTheAddress() throws Exception {
		assertEquals(GMailSender.class, MailFactory.createMailSender(manager, "jane@gmail.com", "pw").getClass());
		assertEquals(HotmailSender.class, MailFactory.createMailSender(manager, "jane@Hotmail.fr", "pw").getClass());
		assertEquals(FreeSender.class, MailFactory.createMailSender(manager, "jane@free.fr", "pw").getClass());
		assertEquals(GMailPop3Receiver.class, MailFactory.createMailReceiverPop3(manager, "jane@gmail.com", "pw").getClass());
		assertEquals(HotmailPop3Receiver.class, MailFactory.createMailReceiverPop3(manager, "jane@hotmail.com", "pw").getClass());
		assertEquals(GMailIMapReceiver.class, MailFactory.createMailReceiverImap(manager, "jane@gmail.com", "pw").getClass());
	}

	@Test
	public void refusesAnUnknownDomain() throws Exception {
		try {
			MailFactory.createMailSender(manager, "jane@mail.example", "pw");
			fail();
		} catch (Exception e) {
			assertEquals("Cannot create mail sender for email(jane@mail.example)", e.getMessage());
		}
		try {
			MailFactory.createMailReceiverPop3(manager, "jane@free.fr", "pw");
			fail();
		} catch (Exception e) {
			assertEquals("Cannot create mail sender for email(jane@free.fr)", e.getMessage());
		}
		try {
			MailFactory.createMailReceiverImap(manager, "jane@free.fr", "pw");
			fail();
		} catch (Exception e) {
			assertEquals("Cannot create mail sender for email(jane@free.fr)", e.getMessage());
		}
	}

}
