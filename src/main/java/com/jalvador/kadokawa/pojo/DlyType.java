/*
 * Bean for one dly_type entry, plus a parser that builds one bean per dly_type element of an XML
 * response. The parser reads dt_id and price as numbers and dt_name and detail as text.
 */
package com.jalvador.kadokawa.pojo;

import com.formssi.http.Response;
import com.formssi.jalvador.JalvadorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DlyType implements Serializable {
	private static final long serialVersionUID = -6299308299035612192L;

	private long dt_id;
	private String dt_name;
	private String detail;
	private double price;

	public long getDt_id() {
		return dt_id;
	}

	public void setDt_id(long dt_id) {
		this.dt_id = dt_id;
	}

	public String getDt_name() {
		return dt_name;
	}

	public void setDt_name(String dt_name) {
		this.dt_name = dt_name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * There is no empty-element check here. A dt_id, dt_name, detail or price child must hold
	 * text, because an empty one such as <detail/> has no first child and getNodeValue would be
	 * called on null, throwing NullPointerException. Absent children just leave defaults. dt_id
	 * and price go through Long.valueOf and Double.valueOf, so non-numeric text throws
	 * NumberFormatException.
	 */
	public static List<DlyType> constructResults(Response res) throws JalvadorException {
		Document doc = res.asDocument();
		NodeList items = doc.getDocumentElement().getElementsByTagName("dly_type");
		List<DlyType> list = new ArrayList<DlyType>();
		for (int i = 0; i < items.getLength(); i++) {
			Element dlyTypeElement = (Element) items.item(i);
			DlyType type = new DlyType();
			for (int j = 0; j < dlyTypeElement.getChildNodes().getLength(); j++) {
				Node node = dlyTypeElement.getChildNodes().item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element ele = (Element) node;
					if ("dt_id".equals(ele.getNodeName())) {
						type.setDt_id(Long.valueOf(ele.getFirstChild().getNodeValue()));
					} else if ("dt_name".equals(ele.getNodeName())) {
						type.setDt_name(ele.getFirstChild().getNodeValue());
					} else if ("detail".equals(ele.getNodeName())) {
						type.setDetail(ele.getFirstChild().getNodeValue());
					} else if ("price".equals(ele.getNodeName())) {
						type.setPrice(Double.valueOf(ele.getFirstChild().getNodeValue()));
					}
				}
			}
			// One DlyType is added per dly_type element, in document order, whether or not any
			// child matched.
			list.add(type);
		}
		return list;
	}
}
