package com.taldevia.mail.model;

import java.io.File;

/**
 * An attachment of a Mail: its name, the file that holds it, and whether it is included (inline) in the content.
 */
public class Attachment {

	private String name;
	private File file;
	private boolean include;

	public String getName() {
		return name;
	}

	public void setName(final String aName) {
		this.name = aName;
	}

	public File getFile() {
		return file;
	}

	public void setFile(final File aFile) {
		this.file = aFile;
	}

	public boolean isInclude() {
		return include;
	}

	public void setInclude(final boolean isInclude) {
		this.include = isInclude;
	}

}
