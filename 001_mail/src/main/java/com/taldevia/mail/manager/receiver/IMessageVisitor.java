package com.taldevia.mail.manager.receiver;

import javax.mail.Message;

/**
 * process receives each full message of a folder, one after another.
 */
public abstract class IMessageVisitor
{
	/**
	 * Visteur des messages
	 * @param aMessage
	 * @throws Exception
	 */
	public abstract void process(Message aMessage) throws Exception;
}
