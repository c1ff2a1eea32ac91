/*
 * Base for a mail receiver that mirrors a mailbox as an XMLFolder tree and tells listeners when a
 * folder's message list changes. On start it connects and has the subclass fill the tree, and
 * subclasses also supply the message lookups. refreshFolder queues work on a single-thread
 * executor that fetches message summaries, compares them with the folder's stored messages
 * container and swaps it in. Each listener is then called on a second single-thread executor, so
 * listener code never runs on the refresh thread.
 */
package com.taldevia.mail.manager.receiver;

import com.taldevia.datatype.xml.XMLElement;
import com.taldevia.mail.manager.model.persistence.xml.XMLFolder;
import com.taldevia.mail.manager.model.persistence.xml.XMLMessage;
import com.taldevia.manager.log.ILoggerManager;
import com.taldevia.manager.start.SubStartableManagerImpl;
import com.taldevia.util.Util;
import com.taldevia.util.file.FileUtil;
import com.taldevia.util.task.SimpleTask;
import com.taldevia.util.task.SimpleTaskProcessor;
import com.taldevia.util.task.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import javax.mail.internet.MimeMessage;

import org.tiling.scheduling.Scheduler;

public abstract class AbstractMailReceiver extends SubStartableManagerImpl implements IMailReceiver
{
	private final String login;
	/**
	 * Per-login scratch directory under the system temp dir, built from the concrete class's
	 * simple name and the login; MailReceiver caches message files here.
	 */
	private final String directory;
	private final XMLFolder xmlFolder;

	/**
	 * One thread, so refreshes run one after another in submission order and never edit the tree
	 * at the same time as each other.
	 */
	private final ExecutorService folderRefreshService = ThreadUtil.newFixedThreadPool(AbstractMailReceiver.class, 1);
	/**
	 * Separate single thread for listener callbacks: a slow listener delays later notifications
	 * but not the next refresh.
	 */
	private final ExecutorService listenerService = ThreadUtil.newFixedThreadPool(AbstractMailReceiver.class, 1);
	// Ajouts possibles pendant qu'un rafraîchissement parcourt la liste
	private final List<IMailReceiverListener> listenerList = new CopyOnWriteArrayList<IMailReceiverListener>();
	private final Scheduler folderRefreshScheduler = new Scheduler();
	
	protected AbstractMailReceiver(ILoggerManager aManager, String aLogin) throws Exception
	{
		super(aManager);

		this.login = aLogin;
		this.directory = FileUtil.getSystemTempDirPath() + File.separator +  getClass().getSimpleName() + "/" + login;

		// Wipes files left by an earlier instance with the same class and login, so the cache
		// starts empty on each construction.
		FileUtil.deleteDirectory(directory);

		this.xmlFolder = new XMLFolder();
	}

	@Override
	public void addListener(IMailReceiverListener aListener)
	{
		listenerList.add(aListener);
	}
	
	@Override
	protected void specificStart() throws Exception
	{
		// Must come first, because buildHierarchy lists folders from the connected store.
		connect();

		buildHierarchy(xmlFolder);
	}

	private void buildFolder() throws Exception
	{
		List<XMLFolder> aChildFolderList = xmlFolder.getFolders();
		if(Util.isEmptyOrNull(aChildFolderList)) return;
		for(XMLFolder aChildFolder: aChildFolderList)
		{
			buildFolder(aChildFolder);
		}
	}

	@Override
	protected void specificStop() throws Exception
	{
		// Shutdown refuses new tasks, but refreshes or notifications already queued still run
		// after this.
		folderRefreshScheduler.cancel();
		folderRefreshService.shutdown();
		listenerService.shutdown();
	}

	protected abstract void connect() throws Exception;

	protected abstract void buildHierarchy(XMLFolder xmlFolder) throws Exception;

	private void buildFolder(XMLFolder aFolder) throws Exception
	{
		refreshFolder(aFolder.getUniqueId());

		List<XMLFolder> aChildFolderList = aFolder.getFolders();
		if(Util.isEmptyOrNull(aChildFolderList)) return;
		for(XMLFolder aChildFolder: aChildFolderList)
		{
			buildFolder(aChildFolder);
		}
	}

	/**
	 * Returns at once; an id not found in the tree makes the task do nothing. Listeners are
	 * notified when the new summary list differs from the stored one, when no container existed
	 * yet, or whenever the folder has no messages, even if it was already empty.
	 */
	public void refreshFolder(final String aFolderId)
	{
		folderRefreshService.execute(new SimpleTask(new SimpleTaskProcessor()
		{
			public void process() throws Exception
			{
				XMLFolder aFolder = getRootFolder().getRecursiveFolderFromUniqueId(aFolderId);
				if(aFolder != null)
				{
					ArrayList<XMLMessage> aMessageList = getXMLMessages(aFolderId);
					if(!Util.isEmptyOrNull(aMessageList))
					{
						XMLElement aMessageContainer = new XMLElement(XMLFolder.CHILD_MESSAGES);
						for(XMLMessage aMessage: aMessageList)
						{
							aMessageContainer.addElement(aMessage);
						}
						
						XMLElement anExistingMessageContainer = aFolder.getMessagesContainer();
						if(anExistingMessageContainer != null)
						{
							// Compares serialized XML rather than objects, so a refresh that
							// yields the same summaries replaces nothing and sends no
							// notification.
							if(!anExistingMessageContainer.toXMLString().equals(aMessageContainer.toXMLString()))
							{
								aFolder.replaceElement(anExistingMessageContainer, aMessageContainer);
								notifyFolderRefreshed(aFolderId); 
							}
						}
						else
						{
							aFolder.addElement(aMessageContainer);
							notifyFolderRefreshed(aFolderId); 
						}

					}
					else
					{
						XMLElement anExistingMessageContainer = aFolder.getMessagesContainer();
						// Keeps the container node but empties it; with no container there is
						// nothing to clear, yet the notification below still fires.
						if(anExistingMessageContainer != null) anExistingMessageContainer.removeAllElement();
						notifyFolderRefreshed(aFolderId); 
					}
				}
			}
		}));
	}
	
	private void notifyFolderRefreshed(String aFolderId) throws Exception
	{
		for(IMailReceiverListener aListener : listenerList)
		{
			notifyFolderRefreshed(aListener, aFolderId);
		}
	}
	
	/**
	 * Queues one task per listener; the refresh task does not wait for the callback.
	 */
	private void notifyFolderRefreshed(final IMailReceiverListener aListener, final String aFolderId) throws Exception
	{
		listenerService.execute(new SimpleTask(new SimpleTaskProcessor()
		{
			public void process() throws Exception
			{
				aListener.folderRefreshed(aFolderId);
			}
		}));
	}
	
	public String getLogin()
	{
		return login;
	}

	public String getDirectory()
	{
		return directory;
	}
	
	public XMLFolder getXMLRootFolder()
	{
		return xmlFolder;
	}

	@Override
	public XMLFolder getRootFolder()
	{
		return xmlFolder;
	}

	@Override
	public final void visitMessages(IMessageVisitor aVisitor, String aFolderId) throws Exception
	{
		XMLFolder aFolder = getRootFolder().getRecursiveFolderFromUniqueId(aFolderId);
		if(aFolder != null)
		{
			ArrayList<XMLMessage> aMessageList = getXMLMessages(aFolderId);
			if(!Util.isEmptyOrNull(aMessageList))
			{
				for(XMLMessage aXMLMessage: aMessageList)
				{
					MimeMessage aMessage = getFullMessage(aFolderId, aXMLMessage.getUniqueId());
					aVisitor.process(aMessage);
				}
			}
		}
	}
}
