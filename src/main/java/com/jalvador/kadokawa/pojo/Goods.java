/*
 * Holds one catalogue item and turns an XML response into a list of them. constructResults walks
 * every "good" element and maps each recognised child element onto the matching setter. Along the
 * way it converts numbers, booleans, times given in seconds and pipe-separated image paths, and
 * ignores any other elements. It then collects every "small" image under any "gimages" element
 * into one list and hands that list to the first parsed item only. Many fields here are plain bean
 * state that the parser never fills.
 */
package com.jalvador.kadokawa.pojo;

import android.os.Environment;

import com.formssi.http.Response;
import com.formssi.jalvador.JalvadorException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every field is a plain value with a getter and setter; the only logic is the static XML parser
 * and toString.
 */
public class Goods implements Serializable {

	private static final long serialVersionUID = 2234414981968593090L;
	
	/**
	 * The parser fills this from a "product_id" element as a one-element array. If that element
	 * repeats, the last value replaces the array; if it is absent, this stays null.
	 */
	private long[] product_ids;
	
	public long[] getProduct_ids() {
		return product_ids;
	}

	public void setProduct_ids(long[] product_ids) {
		this.product_ids = product_ids;
	}

	/**
	 * An empty matching element sets these to an empty string rather than null; they are null only
	 * when the element is absent.
	 */
	private String author;
	private String illustration;
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIllustration() {
		return illustration;
	}

	public void setIllustration(String illustration) {
		this.illustration = illustration;
	}

	/**
	 * The parser attaches the image list to the first item of its result only, so for every later
	 * item this stays null.
	 */
	private List<Gimage> gimages;

	public List<Gimage> getGimages() {
		return gimages;
	}

	public void setGimages(List<Gimage> gimages) {
		this.gimages = gimages;
	}



	public long getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(long goods_id) {
		this.goods_id = goods_id;
	}

	public long getCat_id() {
		return cat_id;
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}

	public long getType_id() {
		return type_id;
	}

	public void setType_id(long type_id) {
		this.type_id = type_id;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

	public long getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(long brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public long getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(long supplier_id) {
		this.supplier_id = supplier_id;
	}

	public long getSupplier_goods_id() {
		return supplier_goods_id;
	}

	public void setSupplier_goods_id(long supplier_goods_id) {
		this.supplier_goods_id = supplier_goods_id;
	}

	public String getWs_policy() {
		return ws_policy;
	}

	public void setWs_policy(String ws_policy) {
		this.ws_policy = ws_policy;
	}

	public String getWss_params() {
		return wss_params;
	}

	public void setWss_params(String wss_params) {
		this.wss_params = wss_params;
	}

	public String getImage_default() {
		return image_default;
	}

	public void setImage_default(String image_default) {
		this.image_default = image_default;
	}

	public boolean isUdfimg() {
		return udfimg;
	}

	public void setUdfimg(boolean udfimg) {
		this.udfimg = udfimg;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getSmall_pic() {
		return small_pic;
	}

	public void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}

	public String getBig_pic() {
		return big_pic;
	}

	public void setBig_pic(String big_pic) {
		this.big_pic = big_pic;
	}

	public String getImage_file() {
		return image_file;
	}

	public void setImage_file(String image_file) {
		this.image_file = image_file;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public double getMktprice() {
		return mktprice;
	}

	public void setMktprice(double mktprice) {
		this.mktprice = mktprice;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getBn() {
		return bn;
	}

	public void setBn(String bn) {
		this.bn = bn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMarketable() {
		return marketable;
	}

	public void setMarketable(boolean marketable) {
		this.marketable = marketable;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public long getStore() {
		return store;
	}

	public void setStore(long store) {
		this.store = store;
	}

	public String getScore_setting() {
		return score_setting;
	}

	public void setScore_setting(String score_setting) {
		this.score_setting = score_setting;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getPdg_spec() {
		return pdg_spec;
	}

	public void setPdg_spec(String pdg_spec) {
		this.pdg_spec = pdg_spec;
	}

	public String getSpce_desc() {
		return spce_desc;
	}

	public void setSpce_desc(String spce_desc) {
		this.spce_desc = spce_desc;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Date getUptime() {
		return uptime;
	}

	public void setUptime(Date uptime) {
		this.uptime = uptime;
	}

	public Date getDowntime() {
		return downtime;
	}

	public void setDowntime(Date downtime) {
		this.downtime = downtime;
	}

	public Date getLastmodify() {
		return lastmodify;
	}

	public void setLastmodify(Date lastmodify) {
		this.lastmodify = lastmodify;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public long getNotify_num() {
		return notify_num;
	}

	public void setNotify_num(long notify_num) {
		this.notify_num = notify_num;
	}

	public double getRank() {
		return rank;
	}

	public void setRank(double rank) {
		this.rank = rank;
	}

	public int getRank_count() {
		return rank_count;
	}

	public void setRank_count(int rank_count) {
		this.rank_count = rank_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public int getView_w_count() {
		return view_w_count;
	}

	public void setView_w_count(int view_w_count) {
		this.view_w_count = view_w_count;
	}

	public int getView_count() {
		return view_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	public int getBuy_count() {
		return buy_count;
	}

	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
	}

	public int getBuy_w_count() {
		return buy_w_count;
	}

	public void setBuy_w_count(int buy_w_count) {
		this.buy_w_count = buy_w_count;
	}

	public String getCount_stat() {
		return count_stat;
	}

	public void setCount_stat(String count_stat) {
		this.count_stat = count_stat;
	}

	public long getP_order() {
		return p_order;
	}

	public void setP_order(long p_order) {
		this.p_order = p_order;
	}

	public long getD_order() {
		return d_order;
	}

	public void setD_order(long d_order) {
		this.d_order = d_order;
	}

	private long goods_id;  //产品id
	private long cat_id;    //产品分类id
	private long type_id;   //产品类型id
	private String goods_type;  //产品类型
	private long brand_id;  //产品品牌id
	private String  brand;  //产品品牌
	private long supplier_id; //供应商id
	private long supplier_goods_id; //供应商产品id
	private String ws_policy;   //服务点保证金政策
	private String wss_params;  //服务点保证金参数序列化后字符串
	private String image_default; //默认的图片
	
	
	private boolean udfimg;   //产品图片
	private String thumbnail_pic;   //预览图
	private String small_pic;       //小图
	private String big_pic;         //大图
	private String image_file;      //产品图片文件
	
	private String	name;   //产品展示名字
	private String	brief;  //产品简介
	private double	mktprice; //市场价格
	private double	cost;   //成本
	private double	price;  //价格
	private String	bn;     //商店自己定义的商品编号
	private boolean	marketable; //是否上架标记
	private double	weight; //重量
	private String	unit;   //计量单位
	private long	store;  //商品库存量
	private String	score_setting;  //积分设置
	private long	score;  //积分数额
	private String	spec;   //产品规格参数
	private String	pdg_spec;   //序列化后的products规格
	private String	spce_desc;  //规格文字描述
	private String	params; //产品参数
	private Date	uptime; //上架日期
	private Date	downtime;   //下架时间
	private Date	lastmodify; //最后修改时间
	private boolean	disabled;   //是否已经删除
	private long	notify_num; //有多少会员正在等待到货提醒
	private double	rank;   //评分
	private int	rank_count; //有多少会员参与评论
	private int	comments_count; //有多少会员评论
	private int	view_w_count; //购买转化率统计字段
	private int	view_count; //页面浏览次数统计
	private int	buy_count;  //商品购买次数
	private int	buy_w_count;    //购买转化率统计字段
	private String 	count_stat; //投票结果
	private long	p_order;    //排序字段
	private long	d_order;    //排序字段
	/**
	 * Like author, this becomes an empty string for an empty "intro" element and stays null if the
	 * element is missing.
	 */
	private String intro;
	

	/**
	 * The parser sets none of these four flags, so a parsed item reports false for each until a
	 * setter is called.
	 */
	private boolean goods_info_update_status;
	private boolean	stock_update_status; //库存更新状态
	private boolean	marketable_update_status; //上下架更新状态
	private boolean img_update_status;

	
	public boolean isGoods_info_update_status() {
		return goods_info_update_status;
	}

	public void setGoods_info_update_status(boolean goods_info_update_status) {
		this.goods_info_update_status = goods_info_update_status;
	}

	public boolean isStock_update_status() {
		return stock_update_status;
	}

	public void setStock_update_status(boolean stock_update_status) {
		this.stock_update_status = stock_update_status;
	}

	public boolean isMarketable_update_status() {
		return marketable_update_status;
	}

	public void setMarketable_update_status(boolean marketable_update_status) {
		this.marketable_update_status = marketable_update_status;
	}

	public boolean isImg_update_status() {
		return img_update_status;
	}

	public void setImg_update_status(boolean img_update_status) {
		this.img_update_status = img_update_status;
	}


	/**
	 * Parses the response document into items in document order and returns an empty list when
	 * there are no "good" elements. The declared JalvadorException can only come from asDocument
	 * here. A missing or malformed value in a field that needs one throws an unchecked exception
	 * and aborts the whole parse.
	 */
	public static List<Goods> constructResults(Response res)
	throws JalvadorException {
		
		Document doc = res.asDocument();
		Element root = doc.getDocumentElement();
		// getElementsByTagName searches all descendants, so "good" elements at any depth are read,
		// in document order.
		NodeList items = root.getElementsByTagName("good");
		
		
		
		
		
		List<Goods> list = new ArrayList<Goods>();
		for(int i=0;i<items.getLength();i++){
			Element goodElement = (Element) items.item(i);
			Goods goods = new Goods();
			// Only direct children of the item are examined; elements nested inside them are not
			// searched.
			for(int j=0;j<goodElement.getChildNodes().getLength();j++){
				Node node=goodElement.getChildNodes().item(j);
				// Skips whitespace text and other non-element children that sit between elements
				// in a pretty-printed document.
				if(node.getNodeType()==Node.ELEMENT_NODE){
					Element childNode=(Element)node;
					String nodeName = childNode.getNodeName();
					
					if("goods_id".equals(nodeName)){
						
						// Numeric fields need a text child. An empty element makes getFirstChild
						// null and throws, and non-numeric text makes parseLong throw
						// NumberFormatException.
						goods.setGoods_id(Long.parseLong(childNode.getFirstChild().getNodeValue()));
					}else if("product_id".equals(nodeName)){
						// Wraps the single id in a one-element array; e.g. text 42 gives {42}.
						long[] product_ids = new long[1];
						product_ids[0] = Long.parseLong(childNode.getFirstChild().getNodeValue());
						goods.setProduct_ids(product_ids);
					}else if("cat_id".equals(nodeName)){
						
						goods.setCat_id(Long.parseLong(childNode.getFirstChild().getNodeValue()));
					}else if("type_id".equals(nodeName)){
						
						goods.setType_id(Long.parseLong(childNode.getFirstChild().getNodeValue()));
					}else if("name".equals(nodeName)){
				
						goods.setName(childNode.getFirstChild().getNodeValue());
					}else if("mktprice".equals(nodeName)){
			
						goods.setMktprice(Double.parseDouble(childNode.getFirstChild().getNodeValue()));
					}else if("price".equals(nodeName)){
			
						goods.setPrice(Double.parseDouble(childNode.getFirstChild().getNodeValue()));
					}else if("brief".equals(nodeName)){
						goods.setBrief(childNode.getFirstChild().getNodeValue());
					}else if("author".equals(nodeName)){
						// Text fields such as author, illustration and intro tolerate an empty
						// element by storing an empty string.
						if(childNode.getFirstChild() == null){
							goods.setAuthor("");
						}else{
							goods.setAuthor(childNode.getFirstChild().getNodeValue());
						}
					}else if("illustration".equals(nodeName)){
						if(childNode.getFirstChild() == null){
							goods.setIllustration("");
						}else{
							goods.setIllustration(childNode.getFirstChild().getNodeValue());
						}
					}else if("intro".equals(nodeName)){
						if(childNode.getFirstChild() == null){
							goods.setIntro("");
						}else{
							goods.setIntro(childNode.getFirstChild().getNodeValue());
						}
					}
					else if("brief".equals(nodeName)){
					
						goods.setBrief(childNode.getFirstChild().getNodeValue());
					}else if("bn".equals(nodeName)){
					
						goods.setBn(childNode.getFirstChild().getNodeValue());
					}else if("goods_type".equals(nodeName)){
					
						goods.setGoods_type(childNode.getFirstChild().getNodeValue());
					}else if("udfimg".equals(nodeName)){
					
						// new Boolean(String) is true only for "true" in any letter case, so text
						// "1" or "yes" gives false; the object is then unboxed for the setter.
						goods.setUdfimg(new Boolean(childNode.getFirstChild().getNodeValue()));
					}else if("thumbnail_pic".equals(nodeName)){
						// An empty thumbnail element is skipped and the field stays null;
						// small_pic and big_pic below have no such check.
						if(childNode.getFirstChild() != null){
							String thumbnail_pic = childNode.getFirstChild().getNodeValue();
							// Keeps only the text before the first '|' and prepends the site base
							// address; e.g. "img/a.jpg|200|300" becomes the base plus "img/a.jpg".
							// With no '|', indexOf returns -1 and substring throws.
							thumbnail_pic = "http://www.bookstore.example/"+thumbnail_pic.substring(0, thumbnail_pic.indexOf("|"));
							goods.setThumbnail_pic(thumbnail_pic);
						}
					}else if("small_pic".equals(nodeName)){
						// Same prefix rule as the thumbnail, but an empty element makes
						// getFirstChild null and throws instead of being skipped.
						String small_pic = childNode.getFirstChild().getNodeValue();
						small_pic = "http://www.bookstore.example/"+small_pic.substring(0, small_pic.indexOf("|"));
						goods.setSmall_pic(small_pic);
					}else if("big_pic".equals(nodeName)){
						String big_pic = childNode.getFirstChild().getNodeValue();
						// Same prefix rule as small_pic, and an empty element likewise throws.
						big_pic = "http://www.bookstore.example/"+big_pic.substring(0, big_pic.indexOf("|"));
						goods.setBig_pic(big_pic);
					}else if("marketable".equals(nodeName)){
						goods.setMarketable(new Boolean(childNode.getFirstChild().getNodeValue()));
					}
					else if("uptime".equals(nodeName)){
						// The source time is in seconds and Date takes milliseconds, hence the
						// factor 1000; e.g. 1300000000 becomes 1300000000000 ms.
						goods.setUptime(new Date(Long.parseLong(childNode.getFirstChild().getNodeValue())*1000));
					}
				}
			
			}
			
			// Each item is added even if no child element matched, leaving its fields at their
			// defaults.
			list.add(goods);
		}
		//所有图片
		NodeList imageItems = root.getElementsByTagName("gimages");
		
		// One shared list gathers images from every "gimages" element in the document, regardless
		// of which item they sit under.
		List<Gimage> gimages = new ArrayList<Gimage>();
		for(int i=0;i<imageItems.getLength();i++){
			Element goods_images = (Element) imageItems.item(i);
			for(int j=0;j<goods_images.getChildNodes().getLength();j++){
				Node images= goods_images.getChildNodes().item(j);
				
				// Goes two levels down: each child of a "gimages" element is scanned for children
				// named "small". Text nodes have no children and are named "#text", so they fall
				// through.
				for(int k=0;k<images.getChildNodes().getLength();k++){
					Node image= images.getChildNodes().item(k);
					
					String nodeName = image.getNodeName();
					if("small".equals(nodeName)){
					
						// A "small" element needs a text child containing '|', as with the picture
						// fields above, or this line throws.
						String imageUrl = image.getFirstChild().getNodeValue();
						imageUrl = "http://www.bookstore.example/"+ imageUrl.substring(0, imageUrl.indexOf("|"));
						
						Gimage gimage = new Gimage();
						gimage.setImageUrl(imageUrl);
						String imageName = imageUrl.substring(imageUrl.indexOf("http://")+7).replace("/", ".");
						gimage.setImageName(imageName);
						// Every image gets the same local directory, a "kadokawa/goods" folder on
						// external storage; the file name set above tells them apart.
						String localUrl = Environment.getExternalStorageDirectory().getPath()+"/kadokawa/goods/";
						gimage.setLocalUrl(localUrl);
						
						gimages.add(gimage);
					}
					
				}
				
			}
			
		}
		// Images go onto the first item only; with no items, the collected images are dropped.
		if(list.size()>0){
			list.get(0).setGimages(gimages);
		}
		return list;
		
	}
	
  @Override
  public String toString(){
	  // Shows only the id and name, e.g. "goods_id:7,name:Title".
	  return "goods_id:"+this.goods_id+",name:"+this.name;
  }
}
