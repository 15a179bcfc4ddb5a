/*
 * Holds one news article and builds articles from XML responses. constructResults reads each
 * "article" element anywhere in the document into a list. constructNewsDetail reads the direct
 * children of the root into a single article, and also takes content from a character-data section
 * placed straight under the root. Both map known child element names to setters, parse numeric
 * fields, and skip elements that have no child node. Neither parser sets isRead or disabled.
 */
package com.jalvador.kadokawa.pojo;

import android.util.Log;

import com.formssi.http.Response;
import com.formssi.jalvador.JalvadorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class News implements Serializable {

	private static final long serialVersionUID = 1397700956917296228L;
	private long article_id;
	private long node_id;
	private String title;
	private String content;
	/**
	 * Stored as the raw number from the source, unlike Goods, which converts its uptime from
	 * seconds to a Date.
	 */
	private long uptime;
	/**
	 * Kept as the parsed integer; its getter is named isIfpub but returns this int.
	 */
	private int ifpub;
	private String align;
	private String filetype;
	private String filename;
	private long orderlist;
	private long pubTime;
	private String goodsInfo;
	private boolean disabled;
    private boolean isRead;
    
    

    
	public long getArticle_id() {
		return article_id;
	}
	public void setArticle_id(long article_id) {
		this.article_id = article_id;
	}
	public long getNode_id() {
		return node_id;
	}
	public void setNode_id(long node_id) {
		this.node_id = node_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getUptime() {
		return uptime;
	}
	public void setUptime(long uptime) {
		this.uptime = uptime;
	}
	public int isIfpub() {
		return ifpub;
	}
	public void setIfpub(int ifpub) {
		this.ifpub = ifpub;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public long getOrderlist() {
		return orderlist;
	}
	public void setOrderlist(long orderlist) {
		this.orderlist = orderlist;
	}
	public long getPubTime() {
		return pubTime;
	}
	public void setPubTime(long pubtime) {
		this.pubTime = pubtime;
	}
	public String getGoodsInfo() {
		return goodsInfo;
	}
	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	
	/**
	 * Returns one article per "article" element at any depth, in document order, or an empty list
	 * when there are none. Unknown child elements are ignored, and non-numeric text in a numeric
	 * field throws NumberFormatException.
	 */
	public static List<News> constructResults(Response res)
	throws JalvadorException {
		
		Document doc = res.asDocument();
		Element root = doc.getDocumentElement();
		NodeList items = root.getElementsByTagName("article");
		List<News> list = new ArrayList<News>();
		for(int i=0;i<items.getLength();i++){
			Element articles = (Element) items.item(i);
			News oneNew = new News();
			for(int j=0;j<articles.getChildNodes().getLength();j++){
				Node node=articles.getChildNodes().item(j);
				if(node.getNodeType()==Node.ELEMENT_NODE){
					Element childNode=(Element)node;
					// An empty element leaves the field at its default (0 or null) instead of
					// failing, unlike most fields in the Goods parser.
					if(childNode.getFirstChild() != null){
						if("article_id".equals(childNode.getNodeName())){
							oneNew.setArticle_id(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("node_id".equals(childNode.getNodeName())){
							oneNew.setNode_id(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("title".equals(childNode.getNodeName())){
							oneNew.setTitle(childNode.getFirstChild().getNodeValue());
						}else if("uptime".equals(childNode.getNodeName())){
							oneNew.setUptime(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("ifpub".equals(childNode.getNodeName())){
							oneNew.setIfpub(Integer.parseInt(childNode.getFirstChild().getNodeValue()));
						}else if("align".equals(childNode.getNodeName())){
							oneNew.setAlign(childNode.getFirstChild().getNodeValue());
						}else if("filetype".equals(childNode.getNodeName())){
							oneNew.setFiletype(childNode.getFirstChild().getNodeValue());
						}else if("filename".equals(childNode.getNodeName())){
							oneNew.setFilename(childNode.getFirstChild().getNodeValue());
						}else if("orderlist".equals(childNode.getNodeName())){
							oneNew.setOrderlist(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("pubtime".equals(childNode.getNodeName())){
							oneNew.setPubTime(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("goodsinfo".equals(childNode.getNodeName())){
							oneNew.setGoodsInfo(childNode.getFirstChild().getNodeValue());
						}
					}
				}
			}
			// Added even when no field was set.
			list.add(oneNew);
		}
		return list;
		
	}
	
	/**
	 * Reads a detail response whose fields sit directly under the root element and returns them as
	 * one article.
	 */
	public static News constructNewsDetail(Response res)
	throws JalvadorException {
		
		Log.w("Shopexlog", "constructNewsDetail Begin");
		Document doc = res.asDocument();
		Element root = doc.getDocumentElement();
		
		
		// Only direct children of the root are read, so nested fields are not picked up.
		NodeList items = root.getChildNodes();
		
		List<News> list =new ArrayList<News>();
		Log.w("Shopexlog", items.getLength()+"");
		News oneNew = new News();

		
		for(int j=0;j<items.getLength();j++){
			Node node=items.item(j);
			
			
			
			
			// Content may arrive either as this section or as a "content" element; whichever comes
			// later in the document wins.
			if(node.getNodeType() ==Node.CDATA_SECTION_NODE){
				
				// A character-data section has no children and is named "#cdata-section": its
				// text is its own value, and one directly under the root is the content.
				CDATASection  cdata = (CDATASection)node;
				Log.d("Shopexlog",cdata.getNodeValue());
				oneNew.setContent(cdata.getNodeValue());
					
			}else if(node.getNodeType()==Node.ELEMENT_NODE){
					Element childNode=(Element)node;
					Log.w("Shopexlog", childNode.getNodeName());
					if(childNode.getFirstChild() != null){
						if("article_id".equals(childNode.getNodeName())){
							oneNew.setArticle_id(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("node_id".equals(childNode.getNodeName())){
							oneNew.setNode_id(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("title".equals(childNode.getNodeName())){
							oneNew.setTitle(childNode.getFirstChild().getNodeValue());
						}else if("content".equals(childNode.getNodeName())){
							
							// Takes only the first child, so content split across several text or
							// character-data nodes keeps just the first piece.
							oneNew.setContent(childNode.getFirstChild().getNodeValue());
						}else if("ifpub".equals(childNode.getNodeName())){
							oneNew.setIfpub(Integer.parseInt(childNode.getFirstChild().getNodeValue()));
						}else if("align".equals(childNode.getNodeName())){
							oneNew.setAlign(childNode.getFirstChild().getNodeValue());
						}else if("filetype".equals(childNode.getNodeName())){
							oneNew.setFiletype(childNode.getFirstChild().getNodeValue());
						}else if("filename".equals(childNode.getNodeName())){
							oneNew.setFilename(childNode.getFirstChild().getNodeValue());
						}else if("orderlist".equals(childNode.getNodeName())){
							oneNew.setOrderlist(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("pubtime".equals(childNode.getNodeName())){
							oneNew.setPubTime(Long.parseLong(childNode.getFirstChild().getNodeValue()));
						}else if("goodsinfo".equals(childNode.getNodeName())){
							oneNew.setGoodsInfo(childNode.getFirstChild().getNodeValue());
						}
					}
				}
				// The same article object is added once per root child, so every entry refers to
				// it and get(0) below returns the fully filled article.
				list.add(oneNew);
		}
		
		
		// If the root has no children, the list is empty and get(0) throws
		// IndexOutOfBoundsException.
		return list.get(0);
		
	}
	/**
	 * Changed only through setRead; neither parser sets it, so a parsed article starts as false.
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

}
