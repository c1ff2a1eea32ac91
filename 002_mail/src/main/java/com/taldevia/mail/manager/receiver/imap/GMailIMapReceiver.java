/*
 * Connects to one fixed IMAP server over SSL. Through main, it reads the inbox, keeps the mails
 * from one sender and writes an HTML page with a subject line and an image tag for each of them.
 * The constructor fixes the host, port 993 and the imaps protocol, so the caller gives only the
 * platform manager and the credentials. main calls start, then the folder and message reads, then
 * stop.
 */
package com.taldevia.mail.manager.receiver.imap;

import com.taldevia.mail.manager.model.persistence.xml.XMLMessage;
import com.taldevia.mail.model.xml.XMLMail;
import com.taldevia.manager.platform.EmptyPlatformManagerImpl;
import com.taldevia.manager.platform.IPlatformManager;
import com.taldevia.util.Util;
import com.taldevia.util.file.FileUtil;

import java.util.Properties;

import javax.mail.internet.MimeMessage;

public class GMailIMapReceiver extends MailIMapReceiver {

	public GMailIMapReceiver(IPlatformManager aManager, String aUser,
			String aPassword) throws Exception {
		super(aManager, "imap.gmail.com", 993, "imaps", aUser, aPassword);
	}

	/**
	 * Asks JavaMail to open IMAP sockets through the JDK SSL factory; setting fallback to false
	 * stops it from retrying over a plain socket when SSL fails.
	 */
	public Properties buildProperties() {
		Properties aProperties = new Properties();
		aProperties.setProperty("mail.imap.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
		aProperties.setProperty("mail.imap.socketFactory.fallback", "false");
		return aProperties;
	}

	public static void main(String[] args) {
		try {
			GMailIMapReceiver aReceiver = new GMailIMapReceiver(
					new EmptyPlatformManagerImpl(),
					"sample.user@gmail.com", "YOUR_PASSWORD");
			aReceiver.start();
			System.out.println(aReceiver.getRootFolder());
			// Folder ids are full URLs, so the at sign in the user name is percent-encoded to keep
			// it apart from the host separator.
			String aFolderId = "imaps://sample.user%40gmail.com@imap.gmail.com:993/INBOX";
			StringBuilder buffer = new StringBuilder();
			buffer.append("\n<html>");
			for (XMLMessage aMessage : aReceiver.getXMLMessages(aFolderId)) {
				// The listing gives only light message records, so the full MIME message is
				// fetched again by its unique id to reach the HTML body.
				MimeMessage aFullMessage = aReceiver.getFullMessage(aFolderId,
						aMessage.getUniqueId());
				XMLMail aMail = new XMLMail(aFullMessage);
				System.out
						.println("---------------------------------------------");
				if (aMail.getFrom().toString().equals("newsletter@mailer.example")) {
					System.out.println(aMail.getFrom() + "/"
							+ aMail.getSubject());
					String aHtml = aMail.getContentPart().getHtmlContent();
					// Util.retrieveString gets the fixed prefix and a closing single quote; the
					// prefix is then put back in front of its result to rebuild the whole link.
					String aLink = Util
							.retrieveString(aHtml,
									"http://www.mailer.example/tag/tag_ouverture.asp?log=000000",
									"'");
					aLink = "http://www.mailer.example/tag/tag_ouverture.asp?log=000000"
							+ aLink;
					System.out.println(aLink);
					buffer.append("\n<b>" + aMail.getSubject() + "</b>");
					buffer.append("\n<img src='" + aLink
							+ "' width='10' height='10'/>");
					buffer.append("\n<br/>");
				}
			}
			buffer.append("\n</html>");
			System.out.println(buffer);
			FileUtil.setContent("C:/user/test/mailer/test.html",
					buffer.toString());
			aReceiver.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a caught exception, so the process ends whatever threads the receiver
		// still holds.
		System.exit(0);
	}

}
