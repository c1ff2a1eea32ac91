package com.taldevia.mail.manager.receiver;

/**
 * Called on the receiver's listener thread, never on the refreshing thread.
 */
public interface IMailReceiverListener
{
	/**
	 * Réception de la notification de rafraichissement d'un dossier d'un channel
	 * @param aFolderId
	 * @throws Exception
	 */
	public void folderRefreshed(String aFolderId) throws Exception; 
	
}
