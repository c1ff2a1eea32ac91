/*
 * Chooses a concrete sender or receiver class from the domain of a login address. The login is
 * parsed by EmailIdentifier, its domain is lowercased and matched against the GMAIL, HOTMAIL and
 * FREE constants, and the matching class is built with the same login and password. A domain that
 * matches no branch raises an Exception that names the login.
 */
package com.taldevia.mail.manager;

import com.taldevia.mail.manager.receiver.IMailReceiver;
import com.taldevia.mail.manager.receiver.MailReceiver;
import com.taldevia.mail.manager.receiver.imap.GMailIMapReceiver;
import com.taldevia.mail.manager.receiver.pop3.GMailPop3Receiver;
import com.taldevia.mail.manager.receiver.pop3.HotmailPop3Receiver;
import com.taldevia.mail.manager.sender.FreeSender;
import com.taldevia.mail.manager.sender.GMailSender;
import com.taldevia.mail.manager.sender.HotmailSender;
import com.taldevia.mail.manager.sender.MailSender;
import com.taldevia.mail.model.EmailIdentifier;
import com.taldevia.manager.log.ILoggerManager;
import com.taldevia.manager.platform.IPlatformManager;

public class MailFactory {

	/**
	 * These values are compared with an already lowercased domain, so they must stay lowercase or
	 * no login will ever match them.
	 */
	public static final String GMAIL = "gmail";
	public static final String HOTMAIL = "hotmail";
	public static final String FREE = "free";
	
	/**
	 * A domain of GMail becomes gmail and yields a GMailSender. FREE is accepted only here, so
	 * both receiver factories reject a login that this method accepts.
	 */
	public static MailSender createMailSender(ILoggerManager aManager, String aLogin, String aPassword) throws Exception {
		EmailIdentifier anEmail = new EmailIdentifier(aLogin);
		String aDomain = anEmail.getDomain();
		if(aDomain.toLowerCase().equals(GMAIL)) {
			return new GMailSender(aManager, aLogin, aPassword);
		} else if (aDomain.toLowerCase().equals(HOTMAIL)) {
			return new HotmailSender(aManager, aLogin, aPassword);
		} else if (aDomain.toLowerCase().equals(FREE)) {
			return new FreeSender(aManager, aLogin, aPassword);
		} else {
			throw new Exception("Cannot create mail sender for email("+aLogin+")");
		}
	}
	
	/**
	 * Only the gmail and hotmail domains are supported, and any other domain throws before a
	 * receiver is built.
	 */
	public static MailReceiver createMailReceiverPop3(IPlatformManager aManager, String aLogin, String aPassword) throws Exception {
		EmailIdentifier anEmail = new EmailIdentifier(aLogin);
		String aDomain = anEmail.getDomain();
		if(aDomain.toLowerCase().equals(GMAIL)) {
			return new GMailPop3Receiver(aManager, aLogin, aPassword);
		} else if (aDomain.toLowerCase().equals(HOTMAIL)) {
			return new HotmailPop3Receiver(aManager, aLogin, aPassword);
		} else {
			throw new Exception("Cannot create mail sender for email("+aLogin+")");
		}
	}
	
	public static IMailReceiver createMailReceiverImap(IPlatformManager aManager, String aLogin, String aPassword) throws Exception {
		EmailIdentifier anEmail = new EmailIdentifier(aLogin);
		String aDomain = anEmail.getDomain();
		if(aDomain.toLowerCase().equals(GMAIL)) {
			return new GMailIMapReceiver(aManager, aLogin, aPassword);
		} else if (aDomain.toLowerCase().equals(HOTMAIL)) {
			// The hotmail branch builds the same HotmailPop3Receiver class that
			// createMailReceiverPop3 returns.
			return new HotmailPop3Receiver(aManager, aLogin, aPassword);
		} else {
			throw new Exception("Cannot create mail sender for email("+aLogin+")");
		}
	}

}
