package com.taldevia.datatype.xml;

import com.taldevia.datatype.DataType;
import com.taldevia.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

/**
 * An XML element: a name, attributes in the order set, child elements in order, and text content.
 * Setting a null or empty value removes the attribute.
 */
public class XMLElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Map<String, String> attributeMap = new LinkedHashMap<String, String>();
	private final List<XMLElement> elementList = new ArrayList<XMLElement>();
	private String content;

	public XMLElement(final String aName) {
		this.name = aName;
	}

	/**
	 * A copy of the element, each child built by buildChildElement.
	 */
	public XMLElement(final XMLElement anElement) throws Exception {
		this(anElement.getName());
		copy(anElement, this);
	}

	private void copy(final XMLElement aSource, final XMLElement aTarget) throws Exception {
		aTarget.attributeMap.putAll(aSource.attributeMap);
		aTarget.content = aSource.content;
		for (final XMLElement aChild : aSource.elementList) {
			aTarget.elementList.add(buildChildElement(aChild));
		}
	}

	/**
	 * Builds the copy of a child; this version copies it generically, its own children through this same hook.
	 */
	protected XMLElement buildChildElement(final XMLElement anElementChild) throws Exception {
		final XMLElement anElement = new XMLElement(anElementChild.getName());
		copy(anElementChild, anElement);
		return anElement;
	}

	public String getName() {
		return name;
	}

	public void setAttribute(final String aName, final String aValue) {
		if (Util.isEmptyOrNull(aValue)) {
			removeAttribute(aName);
		} else {
			attributeMap.put(aName, aValue);
		}
	}

	public void removeAttribute(final String aName) {
		attributeMap.remove(aName);
	}

	public String getString(final String aName, final String aDefault) {
		final String aValue = attributeMap.get(aName);
		return aValue != null ? aValue : aDefault;
	}

	public void setString(final String aName, final String aValue) {
		setAttribute(aName, aValue);
	}

	public String getMandatoryString(final String aName) throws Exception {
		final String aValue = attributeMap.get(aName);
		if (aValue == null) {
			throw new Exception("Attribute(" + aName + ") of element(" + name + ") is missing");
		}
		return aValue;
	}

	public int getInt(final String aName, final int aDefault) {
		final String aValue = attributeMap.get(aName);
		return aValue != null ? Integer.parseInt(aValue) : aDefault;
	}

	public void setInt(final String aName, final int aValue) {
		setAttribute(aName, String.valueOf(aValue));
	}

	public long getLong(final String aName, final long aDefault) {
		final String aValue = attributeMap.get(aName);
		return aValue != null ? Long.parseLong(aValue) : aDefault;
	}

	public void setLong(final String aName, final long aValue) {
		setAttribute(aName, String.valueOf(aValue));
	}

	public Date getDate(final String aName, final Date aDefault) throws Exception {
		final String aValue = attributeMap.get(aName);
		return aValue != null ? (Date) DataType.CHRONO.getConverter().genericParse(aValue) : aDefault;
	}

	public void setDate(final String aName, final Date aValue) {
		setAttribute(aName, aValue != null ? DataType.CHRONO.getConverter().genericFormatAsString(aValue) : null);
	}

	public Address getAddress(final String aName, final Address aDefault) throws Exception {
		final String aValue = attributeMap.get(aName);
		return aValue != null ? new InternetAddress(aValue) : aDefault;
	}

	public void setAddress(final String aName, final Address aValue) {
		setAttribute(aName, aValue != null ? aValue.toString() : null);
	}

	public List<Address> getAddressList(final String aName, final char aSeparator) throws Exception {
		final List<Address> anAddressList = new ArrayList<Address>();
		for (final String aValue : getStringList(aName, aSeparator)) {
			anAddressList.add(new InternetAddress(aValue));
		}
		return anAddressList;
	}

	public void setAddressList(final String aName, final char aSeparator, final List<Address> aValueList) {
		setAttribute(aName, Util.isEmptyOrNull(aValueList) ? null : Util.formatAsString(aValueList, aSeparator));
	}

	public void setAddressList(final String aName, final char aSeparator, final Address[] aValueList) {
		setAddressList(aName, aSeparator, aValueList != null ? Arrays.asList(aValueList) : null);
	}

	public List<String> getStringList(final String aName, final char aSeparator) {
		final String aValue = attributeMap.get(aName);
		return aValue != null ? Arrays.asList(Util.parseAsStringArray(aValue, aSeparator)) : new ArrayList<String>();
	}

	public void setStringList(final String aName, final char aSeparator, final List<String> aValueList) {
		setAttribute(aName, Util.isEmptyOrNull(aValueList) ? null : Util.formatAsString(aValueList, aSeparator));
	}

	public void setStringList(final String aName, final char aSeparator, final String[] aValueList) {
		setStringList(aName, aSeparator, aValueList != null ? Arrays.asList(aValueList) : null);
	}

	public String getContent() {
		return content;
	}

	public void setContent(final String aContent) {
		this.content = aContent;
	}

	public XMLElement addElement(final String aName) {
		return addElement(new XMLElement(aName));
	}

	public XMLElement addElement(final XMLElement anElement) {
		elementList.add(anElement);
		return anElement;
	}

	public void replaceElement(final XMLElement anOldElement, final XMLElement aNewElement) {
		elementList.set(elementList.indexOf(anOldElement), aNewElement);
	}

	/**
	 * The direct children of that name, in order.
	 */
	@SuppressWarnings("unchecked")
	public <T extends XMLElement> List<T> getElements(final String aName) {
		final List<T> anElementList = new ArrayList<T>();
		for (final XMLElement anElement : elementList) {
			if (anElement.getName().equals(aName)) {
				anElementList.add((T) anElement);
			}
		}
		return anElementList;
	}

	public XMLElement getFirstElement(final String aName) {
		final List<XMLElement> anElementList = getElements(aName);
		return anElementList.isEmpty() ? null : anElementList.get(0);
	}

	public void removeAllElement() {
		elementList.clear();
	}

	public String toXMLString() {
		final StringBuilder buffer = new StringBuilder("<").append(name);
		for (final Map.Entry<String, String> anAttribute : attributeMap.entrySet()) {
			buffer.append(' ').append(anAttribute.getKey()).append("=\"").append(escape(anAttribute.getValue())).append('"');
		}
		if (content == null && elementList.isEmpty()) {
			return buffer.append("/>").toString();
		}
		buffer.append('>');
		if (content != null) {
			buffer.append(escape(content));
		}
		for (final XMLElement anElement : elementList) {
			buffer.append(anElement.toXMLString());
		}
		return buffer.append("</").append(name).append('>').toString();
	}

	private static String escape(final String aText) {
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		return toXMLString();
	}

}
