/*
 * Represents one mail folder as a folder XML element that carries unique-id and display-name
 * attributes. It can hold nested folder children and a messages child that holds message elements.
 * buildChildElement makes a parsed XMLElement tree come back with these typed classes. Lookups
 * first check direct children by exact match, and the recursive variants then descend depth first,
 * returning the first hit or null. Messages sit under a messages container that is created the
 * first time a message is added.
 */
package com.taldevia.mail.manager.model.persistence.xml;

import com.taldevia.datatype.xml.XMLElement;
import com.taldevia.util.Util;

import java.util.Collections;
import java.util.List;

public class XMLFolder extends XMLElement {
	
	private static final long serialVersionUID = 1L;
	
	public static final String ELEMENT_NAME = "folder";
	public static final String ATTRIBUTE_UNIQUE_ID = "unique-id";
	public static final String ATTRIBUTE_DISPLAY_NAME = "display-name";
	
	public static final String CHILD_MESSAGES = "messages";
	
	public XMLFolder() {
		super(ELEMENT_NAME);
	}
	
	public XMLFolder(XMLElement anElement) throws Exception {
		super(anElement);
	}
	
	@Override
	protected XMLElement buildChildElement(XMLElement anElementChild) throws Exception {
		// Children named folder become XMLFolder and children named message become XMLMessage, so
		// the typed getters work on loaded data. Every other child is built by the base class.
		if(ELEMENT_NAME.equals(anElementChild.getName())) {
			return new XMLFolder(anElementChild);
		} else if("message".equals(anElementChild.getName())) {
			return new XMLMessage(anElementChild);
		} else {
			return super.buildChildElement(anElementChild);
		}
	}
	
	public String getUniqueId() throws Exception {
		return getMandatoryString(ATTRIBUTE_UNIQUE_ID);
	}
	
	public void setUniqueId(String anUniqueId) throws Exception {
		setString(ATTRIBUTE_UNIQUE_ID, anUniqueId);
	}
	
	public String getDisplayName() throws Exception {
		return getMandatoryString(ATTRIBUTE_DISPLAY_NAME);
	}
	
	public void setDisplayName(String aDisplayName) throws Exception {
		setString(ATTRIBUTE_DISPLAY_NAME, aDisplayName);
	}
	
	/**
	 * Both attributes are set before the child is attached, so the new node never appears in the
	 * tree without an id or a name.
	 */
	public XMLFolder addFolder(String anUniqueId, String aDisplayName) throws Exception {
		XMLFolder aFolder = new XMLFolder();
		aFolder.setUniqueId(anUniqueId);
		aFolder.setDisplayName(aDisplayName);
		return (XMLFolder) addElement(aFolder);
	}
	
	public XMLFolder addFolder(XMLFolder aFolder) {
		return (XMLFolder) addElement(aFolder);
	}
	
	public List<XMLFolder> getFolders() {
		return getElements(ELEMENT_NAME);
	}
	
	/**
	 * Only direct children are checked, compared with equals in list order, and the first match
	 * wins. A null name or a folder without children gives null.
	 */
	public XMLFolder getFolderFromDisplayName(String aDisplayName) throws Exception {
		List<XMLFolder> aFolderList = getFolders();
		if(!Util.isEmptyOrNullCollection(aFolderList)) {
			for(XMLFolder aFolder : aFolderList) {
				if(aFolder.getDisplayName().equals(aDisplayName)) {
					return aFolder;
				}
			}
		}
		return null;
	}
	
	public XMLFolder getFolderFromUniqueId(String anUniqueId) throws Exception {
		List<XMLFolder> aFolderList = getFolders();
		if(!Util.isEmptyOrNullCollection(aFolderList)) {
			for(XMLFolder aFolder : aFolderList) {
				if(aFolder.getUniqueId().equals(anUniqueId)) {
					return aFolder;
				}
			}
		}
		return null;
	}
	
	/**
	 * A direct child always wins over a deeper match. For example, if the root has children A and
	 * B, A has a child named Work, and B is itself named Work, the result is B, found before A is
	 * searched.
	 */
	public XMLFolder getRecursiveFolderFromDisplayName(String aDisplayName) throws Exception {
		XMLFolder aFolder = getFolderFromDisplayName(aDisplayName);
		if(aFolder!=null) {
			return aFolder;
		}
		List<XMLFolder> aFolderList = getFolders();
		if(!Util.isEmptyOrNullCollection(aFolderList)) {
			for(XMLFolder aChildFolder : aFolderList) {
				aFolder = aChildFolder.getRecursiveFolderFromDisplayName(aDisplayName);
				if(aFolder!=null) {
					return aFolder;
				}
			}
		} 
		return null;
	}
	
	/**
	 * MailReceiver uses each folder's URLName string as its unique id, so callers pass that full
	 * string and not the plain folder name.
	 */
	public XMLFolder getRecursiveFolderFromUniqueId(String anUniqueId) throws Exception {
		XMLFolder aFolder = getFolderFromUniqueId(anUniqueId);
		if(aFolder!=null) {
			return aFolder;
		}
		List<XMLFolder> aFolderList = getFolders();
		if(!Util.isEmptyOrNullCollection(aFolderList)) {
			for(XMLFolder aChildFolder : aFolderList) {
				aFolder = aChildFolder.getRecursiveFolderFromUniqueId(anUniqueId);
				if(aFolder!=null) {
					return aFolder;
				}
			}
		} 
		return null;
	}
	
	/**
	 * This is null until addMessage or a refresh has attached a messages child. When several
	 * exist, only the first one is returned.
	 */
	public XMLElement getMessagesContainer() {
		return getFirstElement(CHILD_MESSAGES);
	}
	
	/**
	 * The container is created on first use, so a folder that never received a message has no
	 * messages child at all.
	 */
	public void addMessage(XMLMessage aMessage) {
		XMLElement aMessageContainer = getMessagesContainer();
		if(aMessageContainer == null) {
			aMessageContainer = new XMLElement(CHILD_MESSAGES);
			addElement(aMessageContainer);
		}
		aMessageContainer.addElement(aMessage);
	}
	
	public List<XMLMessage> getMessages() {
		XMLElement aMessageContainer = getMessagesContainer();
		// the container only exists once a message has been added
		if(aMessageContainer == null) {
			return Collections.emptyList();
		}
		// Only message elements inside the first messages container are returned.
		return aMessageContainer.getElements("message");
	}
}
