/*
 * Represents one node of a mail body as an XML element, built recursively from whatever javax.mail
 * returns as content. The constructor classifies the object as text, multipart, part or stream,
 * records Part headers as attributes, and adds child parts for each body part of a multipart and
 * for a part's content. Missing content types are inherited from the parent mail or the enclosing
 * part, and any part with a file name is reported to the parent mail's handleAttachment.
 * getHtmlContent walks the finished tree to collect HTML text.
 */
package com.taldevia.mail.model.xml;

import com.taldevia.datatype.xml.XMLElement;
import com.taldevia.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;

public class XMLMailPart extends XMLElement {

	private static final long serialVersionUID = 1L;

	public enum Type {
		STRING,
		MULTIPART,
		BODYPART,
		INPUTSTREAM,
	}

	public static final String ELEMENT_NAME	= "mail-part";

	public static final String ATTRIBUTE_TYPE			= "type";
	public static final String ATTRIBUTE_CONTENT_TYPE	= "content-type";
	public static final String ATTRIBUTE_DISPOSITION	= "disposition";
	public static final String ATTRIBUTE_DESCRIPTION	= "description";
	public static final String ATTRIBUTE_FILE_NAME		= "file-name";

	/**
	 * Mail that receives attachment callbacks; passed unchanged to every descendant part.
	 */
	private final XMLMail parentMail;

	/**
	 * fill must run first, because the content-type fallback and the file-name check both read
	 * attributes it sets. The cast to Part holds because a file name is only set when the object
	 * is a Part.
	 */
	public XMLMailPart(XMLMail aParentMail, Object anObject) throws Exception {
		super(ELEMENT_NAME);
		parentMail = aParentMail;
		fill(anObject);
		if (getContentType() == null) {
			setContentType(parentMail.getContentType());
		}
		if (!Util.isEmptyOrNullString(getFileName())) {
			parentMail.handleAttachment((Part) anObject);
		}
	}

	/**
	 * The type is stored as the enum name; uppercasing before valueOf also accepts lowercase
	 * values such as string.
	 */
	public Type getType() throws Exception {
		return Type.valueOf(super.getMandatoryString(ATTRIBUTE_TYPE).toUpperCase());
	}

	public void setType(Type aType) throws Exception {
		super.setString(ATTRIBUTE_TYPE, aType.toString());
	}

	public ContentType getContentType() throws Exception {
		String aContentTypeString = super.getString(ATTRIBUTE_CONTENT_TYPE, null);
		if (!Util.isEmptyOrNullString(aContentTypeString)) {
			return new ContentType(aContentTypeString);
		}
		return null;
	}

	public void setContentType(ContentType aContentType) throws Exception {
		if (aContentType != null) {
			setContentType(aContentType.toString());
		} else {
			super.removeAttribute(ATTRIBUTE_CONTENT_TYPE);
		}
	}

	public void setContentType(String aContentType) throws Exception {
		if (!Util.isEmptyOrNullString(aContentType)) {
			super.setString(ATTRIBUTE_CONTENT_TYPE, aContentType.toLowerCase());
		} else {
			super.removeAttribute(ATTRIBUTE_CONTENT_TYPE);
		}
	}

	public String getDisposition() throws Exception {
		return super.getString(ATTRIBUTE_DISPOSITION, null);
	}

	public void setDisposition(String aDisposition) throws Exception {
		if (!Util.isEmptyOrNullString(aDisposition)) {
			super.setString(ATTRIBUTE_DISPOSITION, aDisposition.toLowerCase());
		} else {
			super.removeAttribute(ATTRIBUTE_DISPOSITION);
		}
	}

	public String getDescription() throws Exception {
		return super.getString(ATTRIBUTE_DESCRIPTION, null);
	}

	public void setDescription(String aDescription) throws Exception {
		super.setString(ATTRIBUTE_DESCRIPTION, aDescription);
	}

	public String getFileName() throws Exception {
		return super.getString(ATTRIBUTE_FILE_NAME, null);
	}

	public void setFileName(String aFileName) throws Exception {
		super.setString(ATTRIBUTE_FILE_NAME, aFileName);
	}

	/**
	 * Part headers are recorded before the content branch, so a Part also handled below keeps its
	 * disposition, file name and description. A String becomes the element's text content, a
	 * Multipart gets one child per body part, and an InputStream only records its type.
	 */
	private void fill(Object anObject) throws Exception {
		if (anObject instanceof Part) {
			Part aPart = (Part) anObject;
			setDisposition(aPart.getDisposition());
			setFileName(aPart.getFileName());
			setDescription(aPart.getDescription());
			setContentType(aPart.getContentType());
		}
		if (anObject instanceof String) {
			String aString = (String) anObject;
			setType(Type.STRING);
			setContent(aString);
		} else if (anObject instanceof Multipart) {
			Multipart aMultipart = (Multipart) anObject;
			setType(Type.MULTIPART);
			for (int i = 0; i < aMultipart.getCount(); i++) {
				BodyPart aChildPart = aMultipart.getBodyPart(i);
				XMLMailPart aXMLChildPart = new XMLMailPart(parentMail, aChildPart);
				// A child still without a content type takes this part's.
				if (aXMLChildPart.getContentType() == null) {
					aXMLChildPart.setContentType(getContentType());
				}
				addElement(aXMLChildPart);
			}
		} else if (anObject instanceof Part) {
			// a body part, or a message forwarded inside the mail
			Part aBodyPart = (Part) anObject;
			setType(Type.BODYPART);
			// The child built from the part's content always takes this part's content type,
			// replacing what its constructor gave it; a String content has no headers of its own,
			// so this is what lets getHtmlContent test a text/html part's text.
			XMLMailPart aXMLChildPart = new XMLMailPart(parentMail, aBodyPart.getContent());
			aXMLChildPart.setContentType(getContentType());
			addElement(aXMLChildPart);
		} else if (anObject instanceof InputStream) {
			setType(Type.INPUTSTREAM);
		} else {
			// Any other content, including null, ends here; for null the getClass call itself
			// throws a NullPointerException.
			throw new Exception("Mail part type not supported : "+anObject.getClass());
		}
	}

	public List<XMLMailPart> getParts() {
		return super.getElements(XMLMailPart.ELEMENT_NAME);
	}

	/**
	 * Collects text from STRING parts whose content type starts with text/html or
	 * multipart/alternative, checking this part itself or, for any other type, its children
	 * recursively, and joins the pieces with newlines. For a multipart/alternative holding
	 * text/plain and text/html bodies, each body part's STRING child carries its type, so only the
	 * HTML text is returned.
	 */
	public String getHtmlContent() throws Exception {
		List<String> aStringList = new ArrayList<String>();
		if (getType() == Type.STRING) {
			if (getContentType().toString().toLowerCase().startsWith("text/html") ||
				getContentType().toString().toLowerCase().startsWith("multipart/alternative")) {
				String aSubString = getContent();
				if (!Util.isEmptyOrNullString(aSubString)) {
					aStringList.add(aSubString);
				}
			}
		} else {
			List<XMLMailPart> aPartList = getParts();
			if (!Util.isEmptyOrNullCollection(aPartList)) {
				for (XMLMailPart aPart : aPartList) {
					// STRING children are tested here directly; every other child is searched by
					// the recursive call below.
					if (aPart.getType() == Type.STRING) {
						if (aPart.getContentType().toString().toLowerCase().startsWith("text/html") ||
							aPart.getContentType().toString().toLowerCase().startsWith("multipart/alternative")) {
							String aSubString = aPart.getContent();
							if (!Util.isEmptyOrNullString(aSubString)) {
								aStringList.add(aSubString);
							}
						}
					} else {
						String aSubString = aPart.getHtmlContent();
						if (!Util.isEmptyOrNullString(aSubString)) {
							aStringList.add(aSubString);
						}
					}
				}
			}
		}
		return Util.formatCollectionAsString(aStringList, '\n');
	}

}
