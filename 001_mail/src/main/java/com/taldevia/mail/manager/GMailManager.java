/*
 * Specializes the mail manager for GMail: its creation hooks build a GMail sender and a GMail IMAP
 * receiver, and the getters narrow the inherited sender and receiver to those types.
 */
package com.taldevia.mail.manager;

import com.taldevia.mail.manager.receiver.imap.GMailIMapReceiver;
import com.taldevia.mail.manager.sender.GMailSender;
import com.taldevia.manager.platform.IPlatformManager;

public class GMailManager extends MailManager {

	public GMailManager(final IPlatformManager aManager, final String aUser, final String aPassword) throws Exception {
		super(aManager, aUser, aPassword);
	}

	@Override
	public GMailSender getSender() {
		// The cast holds because createMailSender below is what fills the inherited sender field.
		return (GMailSender) super.getSender();
	}

	@Override
	public GMailIMapReceiver getReceiver() {
		return (GMailIMapReceiver) super.getReceiver();
	}

	@Override
	protected GMailSender createMailSender() throws Exception {
		return new GMailSender(this, getUser(), getPassword());
	}

	@Override
	protected GMailIMapReceiver createMailReceiver() throws Exception {
		return new GMailIMapReceiver(getParentManager(), getUser(), getPassword());
	}

}
