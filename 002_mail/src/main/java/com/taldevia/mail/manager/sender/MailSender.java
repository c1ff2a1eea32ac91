/*
 * Sends Mail objects over SMTP through a JavaMail session built when the manager starts, either at
 * once on the caller's thread or queued on a one-thread pool. Start must run before any send,
 * because it creates the authenticator and then the session whose properties depend on it. Stop
 * lets queued mails finish, and a counter tracks queued mails that have not yet finished.
 */
package com.taldevia.mail.manager.sender;

import com.taldevia.mail.model.Mail;
import com.taldevia.manager.log.ILoggerManager;
import com.taldevia.manager.start.SubStartableManagerImpl;
import com.taldevia.util.Util;
import com.taldevia.util.task.ThreadUtil;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;

public class MailSender extends SubStartableManagerImpl {

	/**
	 * With one thread, queued mails go out one at a time, in the order they were submitted.
	 */
	private ExecutorService service = ThreadUtil.newFixedThreadPool(
			MailSender.class, 1);

	private final String host;
	private final int port;
	private final String login;
	private final String password;
	private Authenticator authenticator;
	private Session session;
	/**
	 * Raised when a mail is queued and lowered when its task ends, whether it succeeded or not, so
	 * getMailCount shows the pending asynchronous mails.
	 */
	private final AtomicInteger mailCount = new AtomicInteger(0);

	public MailSender(ILoggerManager aManager, String aHost, int aPort,
			String aLogin, String aPassword) {
		super(aManager);
		host = aHost;
		port = aPort;
		login = aLogin;
		password = aPassword;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public Session getSession() {
		return session;
	}

	public int getMailCount() {
		return mailCount.get();
	}

	protected void specificStart() throws Exception {
		// The order matters: buildProperties, called by createSession, reads the authenticator to
		// decide whether to set mail.smtp.auth.
		authenticator = createAuthenticator();
		session = createSession();
		mailCount.set(0);
		// a stopped pool takes no more mail: a new one when started again
		if (service.isShutdown()) {
			service = ThreadUtil.newFixedThreadPool(MailSender.class, 1);
		}
	}

	protected Properties buildProperties() {
		Properties aProperties = new Properties();
		aProperties.put("mail.smtp.host", host);
		// A port of zero or below leaves the port unset, so JavaMail uses its default.
		if (port > 0) {
			aProperties.put("mail.smtp.port", String.valueOf(port));
		}
		if (authenticator != null) {
			aProperties.put("mail.smtp.auth", String.valueOf(true));
		}
		return aProperties;
	}

	protected Authenticator createAuthenticator() {
		// With a null or empty login no authenticator is made, and the session is built without
		// authentication.
		if (!Util.isEmptyOrNullString(login)) {
			return new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(login, password);
				}
			};
		} else {
			return null;
		}
	}

	protected Session createSession() {
		if (authenticator != null) {
			return Session.getInstance(buildProperties(), authenticator);
		} else {
			return Session.getInstance(buildProperties());
		}
	}

	protected void specificStop() throws Exception {
		// Shutdown still runs the tasks already queued; the loop checks once a second until all of
		// them have ended.
		service.shutdown();
		while (!service.isTerminated()) {
			Thread.sleep(1000);
		}
	}

	public void sendUnsync(final Mail aMail) {
		mailCount.incrementAndGet();
		FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() {
				try {
					send(aMail);
					return Boolean.TRUE;
				} catch (Exception e) {
					e.printStackTrace();
					warning(e.getMessage());
					return Boolean.FALSE;
				} finally {
					mailCount.decrementAndGet();
				}
			}
		});
		service.execute(future);
	}

	public void send(Mail aMail) throws Exception {
		try {
			Transport.send(aMail.getMessage(session));
			if (isInfoEnabled()) {
				info("A mail has been successfully sent to("
						+ Util.formatCollectionAsString(aMail.getTOList(), ';')
						+ ") > " + aMail.getSubject());
			}
		} catch (Exception e) {
			// The cause is kept, and the recipients are joined with ';' so the log shows who
			// missed the mail.
			throw new Exception("Unable to send mail to("
					+ Util.formatCollectionAsString(aMail.getTOList(), ';')
					+ ")", e);
		}
	}
}
