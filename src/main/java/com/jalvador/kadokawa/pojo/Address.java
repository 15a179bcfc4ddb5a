/*
 * Maps address records from an XML response into Serializable beans and reads the reply to an add
 * or update call. constructResults walks every member_addr element and copies the text of each
 * known child into the matching setter. constructAddOrUpdateResults collects the addr_id and
 * error_msg texts of every result element as plain strings. Both get the DOM through
 * Response.asDocument. The setters store values as given, without checks.
 */
package com.jalvador.kadokawa.pojo;

import android.util.Log;

import com.formssi.http.Response;
import com.formssi.jalvador.JalvadorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Address implements Serializable {
	private static final long serialVersionUID = 1397700956917296228L;
	
	/**
	 * Filled through Long.parseLong in constructResults, so non-numeric text in the addr_id or
	 * member_id child throws NumberFormatException there.
	 */
	private long addr_id;
	private String province;
	private long member_id;
	private String name;
	private String area;
	private String country;
	private String city;
	private String addr;
	private String zip;
	private String tel;
	private String mobile;
	/**
	 * Filled through Integer.parseInt from the def_addr child, and stays 0 when that child is
	 * absent or empty.
	 */
	private int def_addr;

	public long getAddr_id() {
		return addr_id;
	}

	public void setAddr_id(long addr_id) {
		this.addr_id = addr_id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public long getMember_id() {
		return member_id;
	}

	public void setMember_id(long _member_id) {
		member_id = _member_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String _area) {
		area = _area;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String _country) {
		country = _country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String _city) {
		city = _city;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String _addr) {
		addr = _addr;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String _zip) {
		zip = _zip;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String _mobile) {
		mobile = _mobile;
	}

	public int getDef_addr() {
		return def_addr;
	}

	public void setDef_addr(int _def_addr) {
		def_addr = _def_addr;
	}

	/**
	 * Builds one Address per member_addr element anywhere under the root, in document order.
	 * Non-element children such as whitespace text are passed over, and so are empty elements,
	 * which leave the field at 0 or null. Unknown tag names are ignored, and a repeated tag
	 * overwrites the earlier value. Example: <member_addr><addr_id>7</addr_id><zip/></member_addr>
	 * yields one Address with addr_id 7 and zip null.
	 */
	public static List<Address> constructResults(Response res) throws JalvadorException {
		Document doc = res.asDocument();
		NodeList items = doc.getDocumentElement().getElementsByTagName("member_addr");
		Element address = null;
		Address oneAddress = null;
		Element ele = null;
		List<Address> list = new ArrayList<Address>();
		for (int i = 0; i < items.getLength(); i++) {
			address = (Element) items.item(i);
			oneAddress = new Address();
			for (int j = 0; j < address.getChildNodes().getLength(); j++) {
				Node node = address.getChildNodes().item(j);
				
				if(node.getNodeType()==Node.ELEMENT_NODE) {
					ele = (Element) node;
					if(ele.getFirstChild()!=null){
					if ("addr_id".equals(ele.getNodeName())) {
						oneAddress.setAddr_id(Long.parseLong(ele.getFirstChild().getNodeValue()));
					} else if ("member_id".equals(ele.getNodeName())) {
						oneAddress.setMember_id(Long.parseLong(ele.getFirstChild().getNodeValue()));
					} else if ("name".equals(ele.getNodeName())) {
						oneAddress.setName(ele.getFirstChild().getNodeValue());
					} else if ("area".equals(ele.getNodeName())) {
						oneAddress.setArea(ele.getFirstChild().getNodeValue());
					}else if ("country".equals(ele.getNodeName())) {
						oneAddress.setCountry(ele.getFirstChild().getNodeValue());
					} else if ("province".equals(ele.getNodeName())) {
						oneAddress.setProvince(ele.getFirstChild().getNodeValue());
					} else if ("city".equals(ele.getNodeName())) {
						oneAddress.setCity(ele.getFirstChild().getNodeValue());
					} else if ("addr".equals(ele.getNodeName())) {
						oneAddress.setAddr(ele.getFirstChild().getNodeValue());
					} else if ("zip".equals(ele.getNodeName())) {
						oneAddress.setZip(ele.getFirstChild().getNodeValue());
					} else if ("tel".equals(ele.getNodeName())) {
						oneAddress.setTel(ele.getFirstChild().getNodeValue());
					} else if ("mobile".equals(ele.getNodeName())) {
						oneAddress.setMobile(ele.getFirstChild().getNodeValue());
					} else if ("def_addr".equals(ele.getNodeName())) {
						oneAddress.setDef_addr(Integer.parseInt(ele.getFirstChild().getNodeValue()));
					}
					}
				}
			}
			// Added even when no child matched, so the list has one entry per member_addr element.
			list.add(oneAddress);
		}
		return list;

	}

	/**
	 * Returns one flat list across all result elements, in document order. A non-empty addr_id or
	 * error_msg child adds its text, a non-empty child with any other name adds nothing, and an
	 * empty child of any name adds an empty string. Example:
	 * <result><addr_id>12</addr_id><error_msg/></result> gives ["12", ""].
	 */
	public static List<String> constructAddOrUpdateResults(Response res) throws JalvadorException {
		List<String> result=new ArrayList<String>();

		Log.d("Shopexlog", "constructAddOrUpdateResults Begin");
		Document doc = res.asDocument();
		NodeList items = doc.getDocumentElement().getElementsByTagName("result");
		Element resultElement = null;
		Element ele = null;
		for (int i = 0; i < items.getLength(); i++) {
			resultElement = (Element) items.item(i);

			for (int j = 0; j < resultElement.getChildNodes().getLength(); j++) {
				Node node = resultElement.getChildNodes().item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					ele = (Element) node;
					if(ele.getFirstChild()!=null){
					// Logs the text of every non-empty child, including names that are not
					// collected below.
					Log.d("Shopexlog", ele.getFirstChild().getNodeValue());
					if ("addr_id".equals(ele.getNodeName())) {
						result.add(ele.getFirstChild().getNodeValue());
					} else if ("error_msg".equals(ele.getNodeName())) {
						result.add(ele.getFirstChild().getNodeValue());
					}
					}else{
						// This branch ignores the tag name, so any empty element still adds a
						// placeholder entry.
						result.add("");
					}
				}
			}
		}
		return result;
	}
}
