/*
 * Describes one attachment of an XMLMail as a mail-attachment element that holds its index, file
 * name and byte size. The bytes themselves stay in the owning XMLMail and are fetched with
 * XMLMail.getAttachmentData using the index.
 */
package com.taldevia.mail.model.xml;

import com.taldevia.datatype.xml.XMLElement;

public class XMLMailAttachment extends XMLElement {

    private static final long serialVersionUID = 1L;

    public static final String ELEMENT_NAME = "mail-attachment";

    public static final String ATTRIBUTE_FILE_INDEX = "file-index";
    public static final String ATTRIBUTE_FILE_NAME = "file-name";
    public static final String ATTRIBUTE_FILE_SIZE = "file-size";

    public XMLMailAttachment() {
        super(ELEMENT_NAME);
    }

    public XMLMailAttachment(int aFileIndex,String aFileName,long aFileSize) throws Exception {
        super(ELEMENT_NAME);
        setFileIndex(aFileIndex);
        setFileName(aFileName);
        setFileSize(aFileSize);
    }

    public int getFileIndex() {
        // Returns 0 when unset. XMLMail.handleAttachment assigns indexes from 1, so 0 never
        // matches stored data.
        return getInt(ATTRIBUTE_FILE_INDEX, 0);
    }

    public void setFileIndex(int aFileIndex) throws Exception {
        setInt(ATTRIBUTE_FILE_INDEX, aFileIndex);
    }

    public String getFileName() {
        return getString(ATTRIBUTE_FILE_NAME, null);
    }

    public void setFileName(String aFileName) throws Exception {
        setString(ATTRIBUTE_FILE_NAME, aFileName);
    }

    public long getFileSize() {
        return getLong(ATTRIBUTE_FILE_SIZE, 0L);
    }

    public void setFileSize(long aFileSize) throws Exception {
        setLong(ATTRIBUTE_FILE_SIZE, aFileSize);
    }

}
