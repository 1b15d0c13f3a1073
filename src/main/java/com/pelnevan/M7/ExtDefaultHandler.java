package com.pelnevan.M7;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Hashtable;

/**
 * SAX handler base: subclasses copy the elements they want into the table in endElement, reading
 * the closing element's text with getContent().
 */
public class ExtDefaultHandler extends DefaultHandler {
	/**
	 * Null until setHashtable is called.
	 */
	private Hashtable<String, Object> hashtable = null;
	private final StringBuilder content = new StringBuilder();

	public void setHashtable(Hashtable<String, Object> table) {
		hashtable = table;
	}

	public Hashtable<String, Object> getHashtable() {
		return hashtable;
	}

	public String getContent() {
		return content.toString().trim();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text is gathered from the latest start tag on, because characters() may deliver it in
		// several chunks.
		content.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
