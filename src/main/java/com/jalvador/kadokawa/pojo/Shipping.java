/*
 * Shipping option with value equality, plus constructResults to turn an XML response into a list
 * without duplicates. It finds all shipping elements under the root and fills id, name, price and
 * detail from direct element children that have text. equals and hashCode both use all four
 * fields, which is what makes the list.contains check in the parser compare options by content.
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

public class Shipping  implements Serializable{

	private static final long serialVersionUID = -7987465644118142209L;
	private long shipping_id;
	private String shipping_name;
	private double shipping_price;
	private String shipping_detail;
	@Override
	public int hashCode() {
		// Uses 31-based accumulation over detail, id, name and price; null strings add 0.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((shipping_detail == null) ? 0 : shipping_detail.hashCode());
		// Folds the 64-bit id into an int by xoring its halves; for id 5 the high half is 0, so
		// the term is 5.
		result = prime * result + (int) (shipping_id ^ (shipping_id >>> 32));
		result = prime * result
				+ ((shipping_name == null) ? 0 : shipping_name.hashCode());
		long temp;
		// The price is hashed by its bit pattern to match equals, so 0.0 and -0.0 hash
		// differently.
		temp = Double.doubleToLongBits(shipping_price);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a Shipping.
		if (getClass() != obj.getClass())
			return false;
		Shipping other = (Shipping) obj;
		if (shipping_detail == null) {
			if (other.shipping_detail != null)
				return false;
		} else if (!shipping_detail.equals(other.shipping_detail))
			return false;
		if (shipping_id != other.shipping_id)
			return false;
		if (shipping_name == null) {
			if (other.shipping_name != null)
				return false;
		} else if (!shipping_name.equals(other.shipping_name))
			return false;
		// Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, unlike ==.
		if (Double.doubleToLongBits(shipping_price) != Double
				.doubleToLongBits(other.shipping_price))
			return false;
		return true;
	}
	public long getShipping_id() {
		return shipping_id;
	}
	/**
	 * The setters change fields that hashCode uses, so an instance changed while in a hash-based
	 * set or map is no longer found there.
	 */
	public void setShipping_id(long shippingId) {
		this.shipping_id = shippingId;
	}
	public String getShipping_name() {
		return shipping_name;
	}
	public void setShipping_name(String shippingName) {
		this.shipping_name = shippingName;
	}
	public double getShipping_price() {
		return shipping_price;
	}
	public void setShipping_price(double shippingPrice) {
		this.shipping_price = shippingPrice;
	}
	public String getShipping_detail() {
		return shipping_detail;
	}
	public void setShipping_detail(String shippingDetail) {
		this.shipping_detail = shippingDetail;
	}
	public static List<Shipping> constructResults(Response res) throws JalvadorException  {
		Document doc=res.asDocument();
	    Element root=doc.getDocumentElement();
	    // Matches shipping elements at any depth below the root.
	    NodeList  items=root.getElementsByTagName("shipping");  
	    List<Shipping> list=new ArrayList<Shipping>();
		for(int i=0;i<items.getLength();i++) 
		{  
			Element ship=(Element) items.item(i);  
			Shipping shipping = new Shipping();
			for(int j=0;j<ship.getChildNodes().getLength();j++) 
			{
				Node node = ship.getChildNodes().item(j);
				if(node.getNodeType()==Document.ELEMENT_NODE){
					Element childNode=(Element)node;
					// An empty child element leaves its field at the default: 0 for id and price,
					// null for the strings.
					if(childNode.getFirstChild()!=null){
						String nodeName=childNode.getNodeName();
						String nodeValue=childNode.getFirstChild().getNodeValue();
						if("shipping_id".equals(nodeName))
						{
							// Long.parseLong and Double.parseDouble below throw
							// NumberFormatException on bad text, and it escapes unwrapped.
							shipping.setShipping_id(Long.parseLong(nodeValue));
						}else if("shipping_name".equals(nodeName))
						{
							shipping.setShipping_name(nodeValue);
						}else if("shipping_price".equals(nodeName))
						{
							shipping.setShipping_price(Double.parseDouble(nodeValue));
						}else if("shipping_detail".equals(nodeName))
						{
							shipping.setShipping_detail(nodeValue);
						}
					}
				}
			}
			// Checked once the object is filled, so an equal shipping already listed is not
			// added again. A shipping element with no child nodes is never listed.
			if(ship.hasChildNodes() && !list.contains(shipping))
			     list.add(shipping);
		    
	     }  
		// Each contains check scans the list, so removing duplicates costs time quadratic in the
		// number of shipping elements.
		return list;
				
	}
	
}
