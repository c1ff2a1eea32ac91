/*
 * Connects to a mail store through JavaMail and maps its folders onto the XMLFolder tree, using
 * each folder's URL name string both as the XML unique id and as the key of folderMap. After
 * connecting, buildHierarchy walks the folder listing recursively, and folders the store later
 * reports as created are added by folderCreated. getXMLMessages builds light summaries whose ids
 * embed the message number. getFullMessage turns such an id back into a message, copies it once
 * into the receiver's temp directory and returns a message parsed from that file. Folders opened
 * along the way stay open until specificStop closes them and the store.
 */
package com.taldevia.mail.manager.receiver;

import com.taldevia.mail.manager.model.persistence.xml.XMLFolder;
import com.taldevia.mail.manager.model.persistence.xml.XMLMessage;
import com.taldevia.mail.manager.receiver.imap.GMailIMapReceiver;
import com.taldevia.manager.log.ILoggerManager;
import com.taldevia.manager.platform.EmptyPlatformManagerImpl;
import com.taldevia.util.Util;
import com.taldevia.util.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.event.FolderEvent;
import javax.mail.event.FolderListener;
import javax.mail.internet.MimeMessage;

public class MailReceiver extends AbstractMailReceiver implements FolderListener 
{
	/**
	 * Folder URL string to live folder; the default folder from buildHierarchy is not stored, only
	 * folders found under it or created later.
	 */
	private final Map<String, Folder> folderMap = new HashMap<String, Folder>();
	
	private final String host;
	private final int port;
	private final String protocol;
	private final String password;
	
	private final Session session;
	private final Store store;

	public MailReceiver(ILoggerManager aManager, String aHost, int aPort, String aProtocol, String aLogin, String aPassword) throws Exception
	{
		super(aManager, aLogin);
		
		this.host = aHost;
		this.port = aPort;
		this.protocol = aProtocol;
		this.password = aPassword;
		
		// Session settings come from the JVM system properties with no authenticator; credentials
		// are passed at connect time instead.
		Properties aProperties = System.getProperties();
		this.session = Session.getInstance(aProperties, null);
		this.store = session.getStore(protocol);
		// Store-level folder events are what reach folderCreated.
		this.store.addFolderListener(this);
	}

	@Override
	protected void connect() throws Exception
	{
		store.connect(host, port, getLogin(), password);
	}
	
	@Override
	protected void buildHierarchy(XMLFolder aRootFolder) throws Exception
	{
		Folder aFolder = store.getDefaultFolder();
		// Each folder gets this listener so its folder events also reach this receiver.
		aFolder.addFolderListener(this);
		
		Folder[] aChildFolderList = aFolder.list();
		// An empty or null listing leaves the XML root without children.
		if(Util.isEmptyOrNull(aChildFolderList)) return;
		
		for(Folder aChildFolder : aChildFolderList)
		{
			aChildFolder.addFolderListener(this);
			
			folderMap.put(aChildFolder.getURLName().toString(), aChildFolder);
			
			XMLFolder aXMLChildFolder = aRootFolder.addFolder(aChildFolder.getURLName().toString(), aChildFolder.getName());
			buildFolderHierarchy(aXMLChildFolder, aChildFolder);
		}
	}
	
	private void buildFolderHierarchy(XMLFolder aXMLFolder, Folder aFolder) throws Exception
	{
		Folder[] aChildFolderList = null;
		try
		{
			aChildFolderList = aFolder.list();
		}
		catch(MessagingException e)
		{
			// Donnée non disponible
		}
		
		// A folder whose listing failed or returned null is kept as a leaf in the tree.
		if(aChildFolderList == null) return;
		
		for(Folder aChildFolder : aChildFolderList)
		{
			aChildFolder.addFolderListener(this);
			
			folderMap.put(aChildFolder.getURLName().toString(), aChildFolder);
			
			XMLFolder aXMLChildFolder = aXMLFolder.addFolder(aChildFolder.getURLName().toString(), aChildFolder.getName());
			buildFolderHierarchy(aXMLChildFolder, aChildFolder);
		}
	}

	/**
	 * Retourne un dossier de messages d'une arborescence filetige
	 * @param aFolder
	 * @return
	 * @throws Exception
	 */
	public Folder getFolder(XMLFolder aFolder) throws Exception
	{
		// Looks up by the XML node's unique id, which the hierarchy build set to the folder's URL
		// string; returns null for folders not registered.
		return folderMap.get(aFolder.getUniqueId());
	}
	
	@Override
	public ArrayList<XMLMessage> getXMLMessages(String aFolderId) throws Exception
	{
		ArrayList<XMLMessage> aXMLMessageList = new ArrayList<XMLMessage>();
		
		Folder aFolder = folderMap.get(aFolderId);
		
		try
		{
			// Opened read-write and left open so later calls and getFullMessage reuse it;
			// specificStop closes it.
			if(!aFolder.isOpen()) aFolder.open(Folder.READ_WRITE);

			Message[] aMessageList = aFolder.getMessages();
			if(Util.isEmptyOrNull(aMessageList)) return aXMLMessageList;

			for(Message aMessage : aMessageList)
			{
				// Folder id, underscore, message number: folder id F and message 3 give F_3;
				// getFullMessage later takes the part after the last underscore back as the
				// number.
				String aMessageId = aFolderId + "_" + aMessage.getMessageNumber();
				
				String aSubject = aMessage.getSubject();
				
				String aFrom = null;
				
				Address[] aFromList = aMessage.getFrom();
				if(!Util.isEmptyOrNull(aFromList))
				{
					// Only the first sender is kept; a message with no From header leaves it null.
					aFrom = aFromList[0].toString();
				}
				
				Date aDate = aMessage.getReceivedDate();
				 
				XMLMessage aXMLMessage = new XMLMessage();
				aXMLMessage.setMessageNumber(aMessage.getMessageNumber());
				aXMLMessage.setUniqueId(aMessageId);
				aXMLMessage.setSubject(aSubject);
				aXMLMessage.setFrom(aFrom);
				aXMLMessage.setReceivedDate(aDate);

				aXMLMessageList.add(aXMLMessage);
			}
		}
		catch (MessagingException e)
		{
			// Logged, not thrown: the summaries gathered before the failure are returned, possibly
			// none.
			warning("Folder(" + aFolder.getFullName() + ") cannot contain messages");
		}
		
		return aXMLMessageList;
	}
	
	@Override
	protected void specificStop() throws Exception
	{
		// Base stop runs first so the scheduler and executors stop taking work before folders and
		// store are closed.
		super.specificStop();
		
		for(Folder aFolder: folderMap.values())
		{
			// false closes without expunging messages marked deleted.
			if(aFolder.isOpen()) aFolder.close(false);
		}
		if(store != null) store.close();
	}

	@Override
	public MimeMessage getFullMessage(String aFolderId, String aMessageId) throws Exception
	{
		Folder aFolder = folderMap.get(aFolderId);
		
		if(aFolder != null)
		{
			String aFormatedFolderId = aFolderId;
			
			// Suppression des éventuels //
			aFormatedFolderId = aFormatedFolderId.replaceAll("//", "-");
			
			// Suppression des éventuels /
			aFormatedFolderId = aFormatedFolderId.replaceAll("/", "-");
			
			// Suppression des éventuels :
			aFormatedFolderId = aFormatedFolderId.replaceAll(":", "-");

			String aFolderPath = getDirectory() + "/" + aFormatedFolderId; 
			
			FileUtil.createDirectory(aFolderPath);

			// Keeps the text after the last underscore, so F_3 becomes 3; underscores inside the
			// folder id do not disturb this.
			aMessageId = aMessageId.substring(aMessageId.lastIndexOf('_') + 1, aMessageId.length());
			
			if(!aFolder.isOpen()) aFolder.open(Folder.READ_WRITE);

			// Integer.parseInt throws NumberFormatException if that suffix is not a number.
			MimeMessage aMessage = (MimeMessage) aFolder.getMessage(Integer.parseInt(aMessageId));
			
			// Le numéro d'un message change quand le dossier est compacté, son UID reste
			if(aFolder instanceof UIDFolder) aMessageId = String.valueOf(((UIDFolder) aFolder).getUID(aMessage));
			
			String aMessagePath = aFolderPath + "/" + aMessageId;
			
			File aMessageFile = new File(aMessagePath);

			// The file acts as a cache: written only the first time a message is requested and
			// reused afterwards.
			if(!aMessageFile.exists())
			{
				FileUtil.createFile(aMessagePath);
				
				try(OutputStream out = new FileOutputStream(aMessageFile))
				{
					aMessage.writeTo(out);
				}
				catch(Exception e)
				{
					// Pas de copie vide ou partielle : le prochain appel recharge le message
					aMessageFile.delete();
					throw e;
				}
			}
			
			try(InputStream in = new FileInputStream(aMessageFile))
			{
				// Parsed from the file with a separate session, so the returned message is read
				// from the local copy rather than from the open folder.
				return new MimeMessage(Session.getDefaultInstance(new Properties(), null), in);
			}
			
		}
		else
		{
			// Only ids registered in folderMap are accepted.
			throw new Exception("Folder(" + aFolderId + ") does not exist");
		}
	}
	
	public void folderCreated(FolderEvent anEvent)
	{
		try
		{
			Folder aCreatedFolder = anEvent.getFolder();
			
			Folder aParentFolder = aCreatedFolder.getParent();
			// A parent that has its own parent is looked up in the tree by its URL string; a
			// top-level folder's parent is the default folder, so it goes under the XML root
			// instead.
			if(aParentFolder != null && aParentFolder.getParent() != null)
			{
				XMLFolder aParentXMLFolder = getRootFolder().getRecursiveFolderFromUniqueId(aParentFolder.getURLName().toString());
				aParentXMLFolder.addFolder(aCreatedFolder.getURLName().toString(), aCreatedFolder.getName());
			}
			else
			{
				XMLFolder aParentXMLFolder = getRootFolder();
				aParentXMLFolder.addFolder(aCreatedFolder.getURLName().toString(), aCreatedFolder.getName());
			}
			
			folderMap.put(aCreatedFolder.getURLName().toString(), aCreatedFolder);
			aCreatedFolder.addFolderListener(this);
		}
		catch (Exception e)
		{
			// Printed rather than thrown, since the listener method declares no exceptions.
			e.printStackTrace();
		}
	}
	
	public void folderDeleted(FolderEvent anEvent)
	{
	}

	public void folderRenamed(FolderEvent anEvent)
	{
	}

	/**
	 * Starts a Gmail IMAP receiver, finds the folder displayed as INBOX and prints each message
	 * subject through visitMessages.
	 */
	public static void main(String[] args)
	{
		try
		{
			GMailIMapReceiver client = new GMailIMapReceiver(new EmptyPlatformManagerImpl(), "jdoe@mail.example", "<password>");
			client.start();
			
			XMLFolder anInbox = client.getRootFolder().getRecursiveFolderFromDisplayName("INBOX");
			
			client.visitMessages(new IMessageVisitor()
			{
				@Override
				public void process(Message aMessage) throws Exception
				{
					System.out.println(aMessage.getSubject());
				}
			}, anInbox.getUniqueId());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
