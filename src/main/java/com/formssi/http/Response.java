/*
 * Wraps one HTTP answer. The constructor rejects any status but 200 and reads the whole body into
 * memory, so asString, asDocument and asJSONObject can each run any number of times, in any order,
 * on the same bytes. Every failure surfaces as JalvadorException: the status check, the read, or a
 * parser.
 */
package com.formssi.http;

import com.formssi.jalvador.JalvadorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * One answer of the shop server. The body is read once and kept, since parsers call asString and
 * then asDocument; the connection stays open to its headers.
 */
public class Response {
	public HttpURLConnection con;
	private byte[] body;

	public Response(HttpURLConnection con) throws JalvadorException {
		this.con = con;
		try {
			// The status is checked before anything is read. For a non-200 answer the constructor
			// throws with the code and URL, so no Response exists without a body.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new JalvadorException("HTTP " + con.getResponseCode() + " " + con.getURL());
			}
			InputStream in = con.getInputStream();
			body = in.readAllBytes();
			in.close();
		} catch (IOException e) {
			throw new JalvadorException(e);
		}
	}

	public String asString() {
		// The charset-name constructor declares UnsupportedEncodingException, an IOException.
		// UTF-8 is a standard charset on every Java platform, so the platform-charset branch is a
		// formality.
		try {
			return new String(body, "UTF-8");
		} catch (IOException e) {
			return new String(body);
		}
	}

	public Document asDocument() throws JalvadorException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			throw new JalvadorException(e);
		}
	}

	public JSONObject asJSONObject() throws JalvadorException {
		try {
			// Decodes through asString, so JSON bodies are read as UTF-8 like plain text.
			return new JSONObject(asString());
		} catch (JSONException e) {
			throw new JalvadorException(e);
		}
	}
}
