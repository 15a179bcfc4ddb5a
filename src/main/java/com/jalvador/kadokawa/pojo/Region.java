/*
 * Serializable region record that constructResults builds from an XML response. It collects every
 * element named region under the root, in document order, nested ones included. It creates one
 * Region per element and reads only its direct element children named region_id and local_name.
 * region_package, p_region_id and region_path are therefore left null by this parser.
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

public class Region implements Serializable{

	private static final long serialVersionUID = -6299308299035612183L;
	private long region_id;
	private String region_package;
	private String p_region_id;
	private String region_path;
	private String local_name;
	public long getRegion_id() {
		return region_id;
	}
	public void setRegion_id(long regId) {
		this.region_id = regId;
	}
	public String getRegion_package() {
		return region_package;
	}
	public void setRegion_package(String regionpackage) {
		this.region_package = regionpackage;
	}
	public String getP_region_id() {
		return p_region_id;
	}
	public void setP_region_id(String pregionid) {
		this.p_region_id = pregionid;
	}
	public String getRegion_path() {
		return region_path;
	}
	public void setRegion_path(String regionpath) {
		this.region_path = regionpath;
	}
	public String getLocal_name() {
		return local_name;
	}
	public void setLocal_name(String localname) {
		this.local_name = localname;
	}
	public static List<Region> constructResults(Response res) throws JalvadorException  {
		Document doc=res.asDocument();
	    Element root=doc.getDocumentElement();
	    // getElementsByTagName searches all descendants, not only direct children of the root.
	    NodeList  items=root.getElementsByTagName("region");  
	    List<Region> list=new ArrayList<Region>();
		for(int i=0;i<items.getLength();i++) 
		{  
			Element regionElement=(Element) items.item(i);  
			Region region = new Region();
			for(int j=0;j<regionElement.getChildNodes().getLength();j++) 
			{
				Node node = regionElement.getChildNodes().item(j);
				// Text and comment nodes between tags are skipped; only element children are
				// matched by name.
				if(node.getNodeType()==Document.ELEMENT_NODE){
					Element childNode=(Element)node;
					// An empty region_id element has no first child and leaves the id at 0.
					if("region_id".equals(childNode.getNodeName()) && childNode.getFirstChild()!=null)
					{
						// Long.parseLong throws NumberFormatException on non-numeric or padded
						// text such as " 12", and it escapes this method as an unchecked
						// exception.
						region.setRegion_id(Long.parseLong(childNode.getFirstChild().getNodeValue()));
					}else if("local_name".equals(childNode.getNodeName()))
					{
						// An empty local_name element gives an empty name.
						region.setLocal_name(childNode.getFirstChild()==null ? "" : childNode.getFirstChild().getNodeValue());
					}
				}
				
			}
		    // Every region element is added, even one with no recognised children, so the list
		    // length equals the number of region elements.
		    list.add(region);  
	     }  
		return list;
				
	}
}
