/*
 * Holds the outcome of a server operation (an order id, a success flag and an error message) and
 * builds it from an XML response. constructResults logs the raw body, parses it into a DOM and
 * walks only the root's direct children. For children named status, error_msg or order_id, it
 * copies the text of their first child; other names and childless nodes are skipped. toString
 * reports only error_msg and status.
 */
package com.jalvador.kadokawa.pojo;

import android.util.Log;

import com.formssi.http.Response;
import com.formssi.jalvador.JalvadorException;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OperResult implements Serializable{
	
	private static final long serialVersionUID = 5195184174213079269L;
	private String order_id;
	private boolean status;
	private String error_msg;
	
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String orderId) {
		this.order_id = orderId;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public String getError_msg() {
		return error_msg;
	}
	public void setError_msg(String errorMsg) {
		this.error_msg = errorMsg;
	}
	public static OperResult constructResults(Response res) throws JalvadorException  {
		Log.d("Shopexlog", "Cart result Response:"+res.asString());
		Document doc=res.asDocument();
	    Element root=doc.getDocumentElement();
	    OperResult  result=new  OperResult();
	    String nodename="";
	    String nodeValue="";
	    // Whitespace between tags also appears here as text nodes; those have no first child, so
	    // the check below skips them.
	    for(int j=0;j<root.getChildNodes().getLength();j++) 
	    {
	    	Node node = root.getChildNodes().item(j);
	    	if(node.getFirstChild()!=null){
	    		nodename=node.getNodeName();
	    		Log.d("Shopexlog", "node:"+nodename);
		    	// Only the first child's value is read, and a repeated tag overwrites the earlier
		    	// one, so the last occurrence wins.
		    	nodeValue=node.getFirstChild().getNodeValue();
		    	if("status".equals(nodename))
		    	{
		    		// Boolean(String) gives true only for "true" in any letter case, so "1" or
		    		// "yes" sets status to false.
		    		result.setStatus(new Boolean(nodeValue));
		    	}else if("error_msg".equals(nodename))
		    	{
		    		result.setError_msg(nodeValue);
		    	}else if("order_id".equals(nodename))
		    	{
		    		result.setOrder_id(nodeValue);
		    	}
	    	}
	    }

		return result;
	}
	@Override
	public String toString() {
		return "OperResult [error_msg=" + error_msg + ", status=" + status
				+ "]";
	}
	
	
}
