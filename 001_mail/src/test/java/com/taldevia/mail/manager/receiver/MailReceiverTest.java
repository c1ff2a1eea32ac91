package com.taldevia.mail.manager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.taldevia.mail.manager.model.persistence.xml.XMLFolder;
import com.taldevia.mail.manager.model.persistence.xml.XMLMessage;
import com.taldevia.manager.platform.EmptyPlatformManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class MailReceiverTest {

	private static final String LOGIN = "jdoe@mail.example";

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP_POP3_IMAP);

	private MailReceiver receiver;

	private MailReceiver start(final int aPort, final String aProtocol, final int aMailCount) throws Exception {
		greenMail.setUser(LOGIN, LOGIN, "pw");
		for (int i = 1; i <= aMailCount; i++) {
			GreenMailUtil.sendTextEmailTest(LOGIN, "alice@mail.example", "Mail " + i, "Body " + i);
		}
		receiver = new MailReceiver(new EmptyPlatformManagerImpl(), "localhost", aPort, aProtocol, LOGIN, "pw");
		receiver.start();
		return receiver;
	}

	@After
	public void stop() throws Exception {
		if (receiver != null) {
			receiver.stop();
		}
	}

	private void readsTheInbox(final String aProtocol, final int aPort) throws Exception {
		start(aPort, aProtocol, 2);
		final XMLFolder anInbox = receiver.getRootFolder().getFolderFromDisplayName("INBOX");
		assertEquals(aProtocol + "://jdoe%40mail.example@localhost:" + aPort + "/INBOX", anInbox.getUniqueId());

		final List<XMLMessage> aMessageList = receiver.getXMLMessages(anInbox.getUniqueId());
		assertEquals(2, aMessageList.size());
		final XMLMessage aMessage = aMessageList.get(1);
		assertEquals(2, aMessage.getMessageNumber());
		assertEquals(anInbox.getUniqueId() + "_2", aMessage.getUniqueId());
		assertEquals("Mail 2", aMessage.getSubject());
		assertEquals("alice@mail.example", aMessage.getFrom().toString());

		final MimeMessage aFullMessage = receiver.getFullMessage(anInbox.getUniqueId(), aMessage.getUniqueId());
		assertEquals("Body 2", aFullMessage.getContent().toString().trim());
		final File aFile = new File(receiver.getDirectory() + "/" + aProtocol + "--jdoe%40mail.example@localhost-" + aPort + "-INBOX/2");
		assertTrue(aFile.exists());
		// Read back from the stored copy from now on
		Files.write(aFile.toPath(), "Subject: Stored\r\n\r\nStored body\r\n".getBytes());
		assertEquals("Stored", receiver.getFullMessage(anInbox.getUniqueId(), aMessage.getUniqueId()).getSubject());

		final List<String> aSubjectList = new ArrayList<String>();
		receiver.visitMessages(new IMessageVisitor() {
			@Override
			public void process(final Message aVisitedMessage) throws Exception {
				aSubjectList.add(aVisitedMessage.getSubject());
			}
		}, anInbox.getUniqueId());
		assertEquals(2, aSubjectList.size());
		assertEquals("Mail 1", aSubjectList.get(0));

		try {
			receiver.getFullMessage("imap://nowhere/INBOX", "imap://nowhere/INBOX_1");
			fail();
		} catch (Exception e) {
			assertEquals("Folder(imap://nowhere/INBOX) does not exist", e.getMessage());
		}
	}

	@Test
	public void readsAMailboxOverImap() throws Exception {
		readsTheInbox("imap", ServerSetupTest.IMAP.getPort());
		final String anInboxId = receiver.getRootFolder().getFolders().get(0).getUniqueId();
		assertNotNull(receiver.getXMLMessages(anInboxId).get(0).getReceivedDate());

		// Once the first mail is expunged, the second one is number 1: its own stored copy is read
		final Folder aFolder = receiver.getFolder(receiver.getRootFolder().getFolders().get(0));
		aFolder.getMessage(1).setFlag(Flags.Flag.DELETED, true);
		aFolder.expunge();
		assertEquals("Stored", receiver.getFullMessage(anInboxId, anInboxId + "_1").getSubject());
	}

	@Test
	public void keepsNoCopyOfAMailThatCouldNotBeFetched() throws Exception {
		start(ServerSetupTest.IMAP.getPort(), "imap", 1);
		final XMLFolder anInbox = receiver.getRootFolder().getFolderFromDisplayName("INBOX");
		final Folder aFolder = receiver.getFolder(anInbox);
		aFolder.open(Folder.READ_WRITE);
		((UIDFolder) aFolder).getUID(aFolder.getMessage(1));
		// The server goes away before the mail is read
		greenMail.stop();
		try {
			receiver.getFullMessage(anInbox.getUniqueId(), anInbox.getUniqueId() + "_1");
			fail();
		} catch (Exception e) {
			// expected: the mail could not be fetched
		}
		assertFalse(new File(receiver.getDirectory() + "/imap--jdoe%40mail.example@localhost-" + ServerSetupTest.IMAP.getPort() + "-INBOX/1").exists());
	}

	@Test
	public void readsAMailboxOverPop3() throws Exception {
		readsTheInbox("pop3", ServerSetupTest.POP3.getPort());
		assertNull(receiver.getXMLMessages(receiver.getRootFolder().getFolders().get(0).getUniqueId()).get(0).getReceivedDate());
	}

	@Test
	public void refreshesAFolderAndTellsTheListeners() throws Exception {
		start(ServerSetupTest.IMAP.getPort(), "imap", 1);
		final BlockingQueue<String> aRefreshedList = new LinkedBlockingQueue<String>();
		receiver.addListener(new IMailReceiverListener() {
			public void folderRefreshed(final String aFolderId) {
				aRefreshedList.add(aFolderId);
			}
		});
		final XMLFolder anInbox = receiver.getRootFolder().getFolderFromDisplayName("INBOX");
		receiver.refreshFolder(anInbox.getUniqueId());
		assertEquals(anInbox.getUniqueId(), aRefreshedList.poll(10, TimeUnit.SECONDS));
		assertEquals(1, anInbox.getMessages().size());

		GreenMailUtil.sendTextEmailTest(LOGIN, "alice@mail.example", "Mail 2", "Body 2");
		// The open folder hears of the new mail once a second has passed since its last command
		Thread.sleep(1100);
		receiver.refreshFolder(anInbox.getUniqueId());
		assertEquals(anInbox.getUniqueId(), aRefreshedList.poll(10, TimeUnit.SECONDS));
		assertEquals(2, anInbox.getMessages().size());
		assertEquals("Mail 2", anInbox.getMessages().get(1).getSubject());
	}

	@Test
	public void followsANewFolder() throws Exception {
		start(ServerSetupTest.IMAP.getPort(), "imap", 0);
		final XMLFolder anInbox = receiver.getRootFolder().getFolderFromDisplayName("INBOX");
		receiver.getFolder(anInbox).getFolder("Archive").create(Folder.HOLDS_MESSAGES);

		final long aDeadline = System.currentTimeMillis() + 10000;
		while (anInbox.getFolderFromDisplayName("Archive") == null && System.currentTimeMillis() < aDeadline) {
			Thread.sleep(50);
		}
		final XMLFolder anArchive = anInbox.getFolderFromDisplayName("Archive");
		assertNotNull(anArchive);
		assertTrue(receiver.getXMLMessages(anArchive.getUniqueId()).isEmpty());

		// A folder at the top level of the store goes under the root folder
		receiver.getFolder(anInbox).getParent().getFolder("Drafts").create(Folder.HOLDS_MESSAGES);
		while (receiver.getRootFolder().getFolderFromDisplayName("Drafts") == null && System.currentTimeMillis() < aDeadline) {
			Thread.sleep(50);
		}
		final XMLFolder aDrafts = receiver.getRootFolder().getFolderFromDisplayName("Drafts");
		assertTrue(receiver.getRootFolder().getFolders().contains(aDrafts));
		assertTrue(receiver.getXMLMessages(aDrafts.getUniqueId()).isEmpty());
	}

}
