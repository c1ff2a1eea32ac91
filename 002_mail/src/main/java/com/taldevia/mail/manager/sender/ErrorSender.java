/*
 * Turns error events from the logger into HTML mails sent from one sender to a fixed recipient
 * list, with the product name in the subject; debug, info and warning events are dropped. Each
 * error becomes a one-column table: a timestamp row, then one row per line of text. It is sent at
 * once, on the logging thread, through the given MailSender.
 */
package com.taldevia.mail.manager.sender;

import com.taldevia.datatype.email.Email;
import com.taldevia.datatype.list.EmailList;
import com.taldevia.mail.model.Mail;
import com.taldevia.manager.log.ILoggerManager;
import com.taldevia.util.Util;
import com.taldevia.util.date.DateUtil;
import com.taldevia.util.error.ErrorUtil;
import com.taldevia.util.string.StringUtil;

import java.util.Calendar;

public class ErrorSender implements ILoggerManager.IloggerListener {

	private final String productName;
	private final Email from;
	private final EmailList to;
	private final MailSender sender;

	public ErrorSender(String aProductName, MailSender aSender, Email aFrom,
			EmailList aTo) {
		productName = aProductName;
		sender = aSender;
		from = aFrom;
		to = aTo;
	}

	public void onDebug(String aText) {

	}

	/**
	 * A failure to send is only printed, so a broken mail link never makes the logging call itself
	 * throw.
	 */
	public void onError(String aText) {
		try {
			send(aText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onError(Throwable anException) {
		try {
			send(anException);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onInfo(String aText) {
	}

	public void onWarning(String aText) {

	}

	/**
	 * The subject comes from the error message and the body from ErrorUtil.formatError, split on
	 * line breaks; a three-line trace, for example, gives four rows counting the date row.
	 */
	private void send(Throwable anException) throws Exception {
		String aSubject = ErrorUtil.getErrorMessage(anException);
		String aMessage = ErrorUtil.formatError(anException);
		StringBuilder buffer = new StringBuilder();
		buffer.append("<table>");
		buffer.append("<tr>");
		buffer.append("<td>");
		buffer.append(DateUtil.formatDate(Calendar.getInstance().getTime()));
		buffer.append("</td>");
		buffer.append("</tr>");
		String[] aTokenList = Util.parseAsStringArray(aMessage, '\n');
		for(String aToken : aTokenList){
			buffer.append("<tr>");
			buffer.append("<td>");
			buffer.append(aToken);
			buffer.append("</td>");
			buffer.append("</tr>");
		}
		buffer.append("</table>");
		// Null CC, BCC and content type leave those lists empty and fall back to
		// Mail.DEFAULT_CONTENT_TYPE, so the table goes out as HTML.
		Mail aMail = new Mail(from, to, null, null, "[" + productName
				+ "] ERROR -> " + aSubject, null, buffer.toString());
		sender.send(aMail);
	}

	private void send(String aMessage) throws Exception {
		// The subject is cut by StringUtil.cutContent with a limit of 100, while the body keeps
		// the whole text.
		String aSubject = StringUtil.cutContent(aMessage,100);
		StringBuilder buffer = new StringBuilder();
		buffer.append("<table>");
		buffer.append("<tr>");
		buffer.append("<td>");
		buffer.append(DateUtil.formatDate(Calendar.getInstance().getTime()));
		buffer.append("</td>");
		buffer.append("</tr>");
		String[] aTokenList = Util.parseAsStringArray(aMessage, '\n');
		for(String aToken : aTokenList){
			buffer.append("<tr>");
			buffer.append("<td>");
			buffer.append(aToken);
			buffer.append("</td>");
			buffer.append("</tr>");
		}
		buffer.append("</table>");
		Mail aMail = new Mail(from, to, null, null, "[" + productName
				+ "] ERROR -> " + aSubject, null, buffer.toString());
		sender.send(aMail);
	}

}
