package com.taldevia.datatype.email;

import com.taldevia.datatype.list.EmailList;
import com.taldevia.util.Util;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * One email address, "a@b.c" or "Name <a@b.c>".
 */
public class Email implements Comparable<Email> {

	private final InternetAddress address;

	public Email(final String anAddress) {
		try {
			this.address = new InternetAddress(anAddress.trim(), true);
		} catch (AddressException e) {
			throw new IllegalArgumentException("Invalid email(" + anAddress + ")", e);
		}
	}

	public Email(final Address anAddress) {
		this(anAddress.toString());
	}

	public InternetAddress getAsAddress() {
		return address;
	}

	public static EmailList getEmailList(final Address[] anAddressList) {
		final EmailList anEmailList = new EmailList();
		if (anAddressList != null) {
			for (final Address anAddress : anAddressList) {
				anEmailList.add(new Email(anAddress));
			}
		}
		return anEmailList;
	}

	/**
	 * The addresses of a text where they are separated by ',' or ';'.
	 */
	public static EmailList getAsEmailList(final String anAddressList) {
		final EmailList anEmailList = new EmailList();
		for (final String anAddress : Util.parseAsStringArray(anAddressList.replace(';', ','), ',')) {
			if (!Util.isEmptyOrNull(anAddress.trim())) {
				anEmailList.add(new Email(anAddress));
			}
		}
		return anEmailList;
	}

	public int compareTo(final Email anEmail) {
		return toString().compareTo(anEmail.toString());
	}

	@Override
	public boolean equals(final Object anObject) {
		return anObject instanceof Email && toString().equals(anObject.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return address.toUnicodeString();
	}

}
