package com.jalvador.kadokawa.pojo;

import android.util.Log;

import com.formssi.http.Response;
import com.formssi.jalvador.JalvadorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Advertisement implements Serializable {

	private static final long serialVersionUID = 6164662464864827362L;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Ads with the same url are equal, so constructResults lists each url once.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Advertisement && (url == null ? ((Advertisement) obj).url == null : url.equals(((Advertisement) obj).url));
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}

	/**
	 * Each <ad> element under the root gives one entry whose url is the text of its first child.
	 * An empty <ad/> has no first child and is skipped.
	 */
	public static List<Advertisement> constructResults(Response res) throws JalvadorException {
		Document doc = res.asDocument();
		NodeList items = doc.getDocumentElement().getElementsByTagName("ad");
		List<Advertisement> list = new ArrayList<Advertisement>();
		Log.d("Shopexlog","test0");
		for (int i = 0; i < items.getLength(); i++) {
			Log.d("Shopexlog","test1");
			Node adver = items.item(i);
			if (adver.getFirstChild() == null) {
				continue;
			}
			Log.d("Shopexlog",adver.getNodeName()+":"+adver.getFirstChild().getNodeValue());
			Advertisement ad = new Advertisement();
			ad.setUrl(adver.getFirstChild().getNodeValue());
			if (!list.contains(ad)) {
				list.add(ad);
			}
		}
		return list;
	}

}
