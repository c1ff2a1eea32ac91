/*
 * Base for a provider's mail manager: it keeps the login credentials, builds one sender and one
 * receiver through subclass hooks during construction, and starts and stops both with its own
 * lifecycle.
 */
package com.taldevia.mail.manager;

import com.taldevia.mail.manager.receiver.MailReceiver;
import com.taldevia.mail.manager.sender.MailSender;
import com.taldevia.manager.platform.IPlatformManager;
import com.taldevia.manager.start.SubStartableManagerImpl;

public abstract class MailManager extends SubStartableManagerImpl {

	private final String user;
	private final String password;
	private final MailSender sender;
	private final MailReceiver receiver;

	protected MailManager(final IPlatformManager aManager, final String aUser, final String aPassword) throws Exception {
		super(aManager);
		this.user = aUser;
		// User and password are assigned before the hooks run because subclasses read them through
		// getUser and getPassword while this constructor is still executing.
		this.password = aPassword;

		this.sender = createMailSender();
		this.receiver = createMailReceiver();
	}

	@Override
	public IPlatformManager getParentManager() {
		return (IPlatformManager) super.getParentManager();
	}

	protected abstract MailSender createMailSender() throws Exception;

	protected abstract MailReceiver createMailReceiver() throws Exception;

	/**
	 * The sender starts first, and if its start throws, the receiver is not started. specificStop
	 * follows the same order, so a failing sender stop leaves the receiver running.
	 */
	protected void specificStart() throws Exception {
		this.sender.start();
		this.receiver.start();
	}

	protected void specificStop() throws Exception {
		this.sender.stop();
		this.receiver.stop();
	}

	public String getUser() {
		return this.user;
	}

	public String getPassword() {
		return this.password;
	}

	public MailSender getSender() {
		return this.sender;
	}

	public MailReceiver getReceiver() {
		return this.receiver;
	}

}
