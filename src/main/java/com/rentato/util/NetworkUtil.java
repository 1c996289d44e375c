/*
 * Answers two separate questions for callers and keeps no state between calls. NetCheck asks the
 * connectivity service whether an active network is connected. getDomElement parses an XML string
 * into a DOM document.
 */
package com.rentato.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NetworkUtil {
	/**
	 * -1 while a network is connected, 0 otherwise.
	 */
	public static int NetCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline, so NetCheck
		// returns 0 instead of failing.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? -1 : 0;
	}

	public static Document getDomElement(String xml) throws ParserConfigurationException, SAXException, IOException {
		// Each call builds a fresh factory and builder, and malformed XML surfaces as a
		// SAXException.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
}
