package com.taldevia.datatype.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.junit.Test;

public class XMLElementTest {

	@Test
	public void nullOrEmptyValuesRemoveTheAttribute() throws Exception {
		final XMLElement anElement = new XMLElement("mail");
		anElement.setString("subject", "s");
		anElement.setString("subject", null);
		anElement.setDate("date", new java.util.Date());
		anElement.setDate("date", null);
		anElement.setAddress("from", new InternetAddress("a@mail.example"));
		anElement.setAddress("from", null);
		anElement.setAddressList("to", ',', new Address[] { new InternetAddress("a@mail.example") });
		anElement.setAddressList("to", ',', (Address[]) null);
		anElement.setStringList("flags", ',', new String[0]);
		anElement.setStringList("user", ',', Collections.<String>emptyList());
		assertEquals("<mail/>", anElement.toXMLString());
		assertNull(anElement.getString("subject", null));
		assertEquals(7, anElement.getInt("size", 7));
		assertNull(anElement.getDate("date", null));
		assertEquals(Collections.emptyList(), anElement.getAddressList("to", ','));
		try {
			anElement.getMandatoryString("subject");
			fail();
		} catch (Exception e) {
			// expected: the attribute is absent
		}
	}

	@Test
	public void listsRoundTripThroughTheirSeparator() throws Exception {
		final XMLElement anElement = new XMLElement("mail");
		anElement.setAddressList("to", ',', InternetAddress.parse("a@mail.example, Bob <b@mail.example>"));
		anElement.setStringList("flags", ',', new String[] { "seen", "flagged" });
		assertEquals(Arrays.asList(new InternetAddress("a@mail.example"), new InternetAddress("Bob <b@mail.example>")),
				anElement.getAddressList("to", ','));
		assertEquals(Arrays.asList("seen", "flagged"), anElement.getStringList("flags", ','));
	}

}
