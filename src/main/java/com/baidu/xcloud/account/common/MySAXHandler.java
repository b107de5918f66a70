/*
 * Parses an XML stream into a map from element name to trimmed text; loadXML starts a fresh map
 * and hands this handler to a SAX parser, which drives the three callbacks below.
 */
package com.baidu.xcloud.account.common;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析xml配置: 每个元素名对应其文本, 如 &lt;config&gt;&lt;debug_log&gt;true&lt;/debug_log&gt;&lt;/config&gt;
 * 
 */
public class MySAXHandler extends DefaultHandler {

	private HashMap<String, String> map;
	private StringBuilder text = new StringBuilder();

	public HashMap<String, String> loadXML(InputStream is) throws Exception {
		map = new HashMap<String, String>();
		SAXParserFactory.newInstance().newSAXParser().parse(is, this);
		return map;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text may arrive in several chunks, so it is appended rather than set.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		// the root element only wraps the others, so only elements with text are kept
		if (value.length() > 0) {
			// A repeated element name overwrites the earlier value.
			map.put(qName, value);
		}
		text.setLength(0);
	}
}
