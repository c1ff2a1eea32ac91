package com.taldevia.mail.manager.model.persistence.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taldevia.datatype.xml.XMLElement;

import java.util.Date;

import org.junit.Test;

public class XMLFolderTest {

	@Test
	public void keepsAFolderTree() throws Exception {
		final XMLFolder aRoot = new XMLFolder();
		final XMLFolder anInbox = aRoot.addFolder("imap://h/INBOX", "INBOX");
		final XMLFolder aWork = anInbox.addFolder("imap://h/INBOX.Work", "Work");
		final XMLFolder aSent = aRoot.addFolder("imap://h/Sent", "Sent");

		assertSame(anInbox, aRoot.getFolderFromDisplayName("INBOX"));
		assertSame(aSent, aRoot.getFolderFromUniqueId("imap://h/Sent"));
		assertNull(aRoot.getFolderFromDisplayName("Work"));
		assertNull(aRoot.getFolderFromUniqueId("imap://h/INBOX.Work"));
		assertSame(aWork, aRoot.getRecursiveFolderFromDisplayName("Work"));
		assertSame(aWork, aRoot.getRecursiveFolderFromUniqueId("imap://h/INBOX.Work"));
		assertNull(aRoot.getRecursiveFolderFromDisplayName("Drafts"));
		assertNull(aRoot.getRecursiveFolderFromUniqueId("imap://h/Drafts"));

		assertTrue(anInbox.getMessages().isEmpty());
		final XMLMessage aMessage = new XMLMessage();
		aMessage.setMessageNumber(1);
		aMessage.setUniqueId("imap://h/INBOX_1");
		aMessage.setSubject("Hello");
		aMessage.setFrom("Alice <alice@mail.example>");
		aMessage.setReceivedDate(new Date(1000L));
		anInbox.addMessage(aMessage);
		final XMLMessage aSecond = new XMLMessage();
		aSecond.setUniqueId("imap://h/INBOX_2");
		anInbox.addMessage(aSecond);
		assertEquals(2, anInbox.getMessages().size());
		assertSame(aMessage, anInbox.getMessages().get(0));

		final XMLFolder aCopy = new XMLFolder(new XMLElement(aRoot));
		final XMLFolder aCopiedInbox = aCopy.getRecursiveFolderFromDisplayName("INBOX");
		assertSame(aCopiedInbox.getFolders().get(0), aCopy.getRecursiveFolderFromUniqueId("imap://h/INBOX.Work"));
		final XMLMessage aCopiedMessage = aCopiedInbox.getMessages().get(0);
		assertEquals(1, aCopiedMessage.getMessageNumber());
		assertEquals("Hello", aCopiedMessage.getSubject());
		assertEquals("Alice <alice@mail.example>", aCopiedMessage.getFrom().toString());
		assertEquals(new Date(1000L), aCopiedMessage.getReceivedDate());
		assertEquals(-1, aCopiedInbox.getMessages().get(1).getMessageNumber());
		assertEquals(aRoot.toXMLString(), aCopy.toXMLString());
	}

}
