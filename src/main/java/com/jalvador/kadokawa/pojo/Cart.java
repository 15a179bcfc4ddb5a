/*
 * Holds one shopping-cart line and builds such lines either from a Goods object or from the cart
 * elements of an XML response. setGoodsToCart copies the goods id, first product id, name, price
 * and thumbnail, stores the given count and sets score to 0. It leaves urlupdate and urlremove
 * null. constructResults parses each cart element's known children through the setters and turns
 * img_url into a full address on the shop host.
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

public class Cart implements Serializable{
	private static final long serialVersionUID = 6150881197300290524L;
	private long goods_id;
	private long product_id;
	private String good_name;
    private	double price;
    private	int count;
    private String img_url;
    private String urlupdate;
    private String urlremove;
    private	int score;
	public String getUrlupdate() {
		return urlupdate;
	}
	public void setUrlupdate(String urlupdate){
		this.urlupdate=urlupdate;
	}
	public String getUrlremove() {
		return urlremove;
	}
	public void setUrlremove(String urlremove) {
		this.urlremove=urlremove;
	}
	public long getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(long goods_id) {
		this.goods_id = goods_id;
	}
	public long getProduct_id() {
		return product_id;
	}
	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}
	public String getGood_name() {
		return good_name;
	}
	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	/**
	 * good.getProduct_ids() must return at least one element, because index 0 becomes the product
	 * id and an empty array throws ArrayIndexOutOfBoundsException. goodCount is stored unchanged,
	 * with no check for zero or negative values.
	 */
	public static Cart setGoodsToCart(Goods good,int goodCount){
		Cart cart=new Cart();
		Log.d("Shopexlog", String.valueOf(goodCount));
		cart.setGoods_id(good.getGoods_id());
		cart.setProduct_id(good.getProduct_ids()[0]);
		cart.setGood_name(good.getName());
		cart.setPrice(good.getPrice());
		cart.setCount(goodCount);
		cart.setImg_url(good.getThumbnail_pic());
		cart.setScore(0);
		return cart;
		
	}
	
	public static List<Cart> constructResults(Response res) throws JalvadorException {
		

		// Logs the whole raw response body before it is parsed as a document.
		Log.d("Shopexlog",res.asString());
		
		Document doc = res.asDocument();
		NodeList items = doc.getDocumentElement().getElementsByTagName("cart");
		Element cartElement = null;
		String nodeName=null;
		String nodeValue=null;
		Element ele = null;
		List<Cart> list = new ArrayList<Cart>();
		for (int i = 0; i < items.getLength(); i++) {
			cartElement = (Element) items.item(i);
			Cart cart = new Cart();
			for (int j = 0; j < cartElement.getChildNodes().getLength(); j++) {
				Node node = cartElement.getChildNodes().item(j);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					ele = (Element) node;
					// Empty elements are skipped and keep 0 or null. Numeric children go through
					// Long.parseLong, Integer.parseInt or Double.parseDouble, so non-numeric text
					// throws NumberFormatException.
					if(ele.getFirstChild()!=null){
					nodeName=ele.getNodeName();
					nodeValue=ele.getFirstChild().getNodeValue();
					if ("goods_id".equals(nodeName)) {
						cart.setGoods_id(Long.parseLong(nodeValue));
					} else if ("product_id".equals(nodeName)) {
						cart.setProduct_id(Long.parseLong(nodeValue));
					} else if ("good_name".equals(nodeName)) {
						cart.setGood_name(nodeValue);
					} else if ("score".equals(nodeName)) {
						cart.setScore(Integer.parseInt(nodeValue));
					} else if ("price".equals(nodeName)) {
						cart.setPrice(Double.parseDouble(nodeValue));
					} else if ("count".equals(nodeName)) {
						cart.setCount(Integer.parseInt(nodeValue));
					} else if ("img_url".equals(nodeName)) {
						// Keeps the text before the first '|' (all of it when there is none) and
						// prefixes the shop host, so "img/a.jpg|x" becomes host + "img/a.jpg".
						int end = nodeValue.indexOf("|");
						String imgUrl ="http://www.shop.example/"+(end < 0 ? nodeValue : nodeValue.substring(0,end)) ;
						cart.setImg_url(imgUrl);
						
					}else if ("urlupdate".equals(nodeName)) {
						cart.setUrlupdate(nodeValue);
				}else if ("urlremove".equals(nodeName)){
					cart.setUrlremove(nodeValue);
				}
					
					}
				}
			}
			
			// Each cart element adds exactly one Cart, even when none of its children matched.
			list.add(cart);
		}
		return list;
	}

}
