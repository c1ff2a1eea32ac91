package com.taldevia.mail.manager.receiver;

import com.taldevia.mail.manager.model.persistence.xml.XMLFolder;
import com.taldevia.mail.manager.model.persistence.xml.XMLMessage;
import com.taldevia.manager.start.IStartableManager;

import java.util.ArrayList;

import javax.mail.internet.MimeMessage;

/**
 * A started mail account. Folders are addressed by their unique id in the XML tree. Summaries come
 * from the server, full messages from a local copy, and folder changes reach registered listeners.
 */
public interface IMailReceiver extends IStartableManager
{
	/**
	 * Retourne le foler racine de l'arborescence
	 * @return
	 */
	public XMLFolder getRootFolder(); 
	
	/**
	 * Ajoute un listener
	 * @param aListener
	 */
	public void addListener(IMailReceiverListener aListener);
	
	/**
	 * Retourne les messages sous forme simple du dossier dont l'id est passé en paramètre
	 * @param aFolderId
	 * @return
	 * @throws Exception
	 */
	public ArrayList<XMLMessage> getXMLMessages(String aFolderId) throws Exception;
	
	/**
	 * Retourne le message complet d'un message stocké en local
	 * @param aFolderId
	 * @param aMessageId
	 * @return
	 * @throws Exception
	 */
	public MimeMessage getFullMessage(String aFolderId, String aMessageId) throws Exception;

	/**
	 * Permet le visitor des message simple d'un dossier (valable pour tous les type de channel)
	 * @param aVisitor
	 * @param aFolderId
	 * @throws Exception
	 */
	public void visitMessages(IMessageVisitor aVisitor, String aFolderId) throws Exception;

}
