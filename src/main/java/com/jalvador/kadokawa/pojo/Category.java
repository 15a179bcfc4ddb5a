/*
 * Serializable bean for one goods category, plus a parser that fills such beans from the goods_cat
 * elements of an XML response. constructResults reads cat_id, parent_id, cat_path, is_leaf,
 * type_id, cat_name, disabled, p_order, addon and child_count. It does not read supplier_id,
 * supplier_cat_id, goods_count, tabs or finder, so after parsing those stay 0 or null unless a
 * caller sets them. Numbers are parsed as long and flags through the Boolean string constructor.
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

public class Category implements Serializable {
	private static final long serialVersionUID = 8866310884014201391L;
	private long cat_id;
	private long parent_id;
	private long supplier_id;
	private long supplier_cat_id;
	private String cat_path;
	/**
	 * Set from the is_leaf text through new Boolean(String), which gives true only for "true" in
	 * any letter case. A value such as "1" or "yes" therefore gives false.
	 */
	private boolean is_leaf;
	private long type_id;
	private String cat_name;
	/**
	 * Parsed the same way as is_leaf, so only a case-insensitive "true" yields true.
	 */
	private boolean disabled;
	/**
	 * Read as a long with Long.valueOf, like the id fields.
	 */
	private long p_order;
	private long goods_count;
	private String tabs;
	private String finder;
	private String addon;
	private long child_count;

	public long getCat_id() {
		return cat_id;
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}

	public long getParent_id() {
		return parent_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public long getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(long supplier_id) {
		this.supplier_id = supplier_id;
	}

	public long getSupplier_cat_id() {
		return supplier_cat_id;
	}

	public void setSupplier_cat_id(long supplier_cat_id) {
		this.supplier_cat_id = supplier_cat_id;
	}

	public String getCat_path() {
		return cat_path;
	}

	public void setCat_path(String cat_path) {
		this.cat_path = cat_path;
	}

	public boolean isIs_leaf() {
		return is_leaf;
	}

	public void setIs_leaf(boolean is_leaf) {
		this.is_leaf = is_leaf;
	}

	public long getType_id() {
		return type_id;
	}

	public void setType_id(long type_id) {
		this.type_id = type_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public long getP_order() {
		return p_order;
	}

	public void setP_order(long p_order) {
		this.p_order = p_order;
	}

	public long getGoods_count() {
		return goods_count;
	}

	public void setGoods_count(long goods_count) {
		this.goods_count = goods_count;
	}

	public String getTabs() {
		return tabs;
	}

	public void setTabs(String tabs) {
		this.tabs = tabs;
	}

	public String getFinder() {
		return finder;
	}

	public void setFinder(String finder) {
		this.finder = finder;
	}

	public String getAddon() {
		return addon;
	}

	public void setAddon(String addon) {
		this.addon = addon;
	}

	public long getChild_count() {
		return child_count;
	}

	public void setChild_count(long child_count) {
		this.child_count = child_count;
	}

	/**
	 * Builds one Category per <goods_cat> element, in document order. As in Address, empty
	 * children such as <cat_name/> are skipped and keep their defaults.
	 */
	public static List<Category> constructResults(Response res) throws JalvadorException {
		Document doc = res.asDocument();
		NodeList items = doc.getDocumentElement().getElementsByTagName("goods_cat");

		List<Category> list = new ArrayList<Category>();
		for (int i = 0; i < items.getLength(); i++) {
			Element goods_cat = (Element) items.item(i);
			Category cat = new Category();
			for (int j = 0; j < goods_cat.getChildNodes().getLength(); j++) {
				Node node = goods_cat.getChildNodes().item(j);
				// The node-type test comes before the cast, so indentation and other text nodes
				// never reach the cast to Element.
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getFirstChild() != null) {
					Element ele = (Element) node;
					if ("cat_id".equals(ele.getNodeName())) {
						// Long.valueOf returns a boxed Long that is unboxed into the long setter.
						// Non-numeric text throws NumberFormatException. Example: "42" sets cat_id
						// to 42.
						cat.setCat_id(Long.valueOf(ele.getFirstChild().getNodeValue()));
					} else if ("parent_id".equals(ele.getNodeName())) {
						cat.setParent_id(Long.valueOf(ele.getFirstChild().getNodeValue()));
					} else if ("cat_path".equals(ele.getNodeName())) {
						cat.setCat_path(ele.getFirstChild().getNodeValue());
					} else if ("is_leaf".equals(ele.getNodeName())) {
						cat.setIs_leaf(new Boolean(ele.getFirstChild().getNodeValue()));
					} else if ("type_id".equals(ele.getNodeName())) {
						cat.setType_id(Long.valueOf(ele.getFirstChild().getNodeValue()));
					} else if ("cat_name".equals(ele.getNodeName())) {
						cat.setCat_name(ele.getFirstChild().getNodeValue());
					} else if ("disabled".equals(ele.getNodeName())) {
						cat.setDisabled(new Boolean(ele.getFirstChild().getNodeValue()));
					} else if ("p_order".equals(ele.getNodeName())) {
						cat.setP_order(Long.valueOf(ele.getFirstChild().getNodeValue()));
					} else if ("addon".equals(ele.getNodeName())) {
						cat.setAddon(ele.getFirstChild().getNodeValue());
					} else if ("child_count".equals(ele.getNodeName())) {
						cat.setChild_count(Long.valueOf(ele.getFirstChild().getNodeValue()));
					}
				}
			}
			// Appended even when no child matched, so the result has one Category per goods_cat
			// element.
			list.add(cat);
		}
		return list;
	}
}
