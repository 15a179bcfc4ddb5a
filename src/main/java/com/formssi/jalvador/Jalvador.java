/*
 * Every public method follows the same path: it builds a path or a URL-encoded form, sends it
 * through request, and hands the Response to the static parser of the matching pojo. Calls made
 * for a signed-in member pass the cookie string on as the Cookie header, and catalogue calls pass
 * null. A network failure or any non-200 status becomes JalvadorException. The only state is
 * baseUrl, so one instance can serve any number of calls from any thread.
 */
package com.formssi.jalvador;

import android.util.Log;

import com.formssi.http.Response;
import com.jalvador.kadokawa.pojo.Address;
import com.jalvador.kadokawa.pojo.Advertisement;
import com.jalvador.kadokawa.pojo.Cart;
import com.jalvador.kadokawa.pojo.Goods;
import com.jalvador.kadokawa.pojo.News;
import com.jalvador.kadokawa.pojo.OperResult;
import com.jalvador.kadokawa.pojo.Order;
import com.jalvador.kadokawa.pojo.Region;
import com.jalvador.kadokawa.pojo.Shipping;
import com.jalvador.kadokawa.pojo.User;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The shop server's client. Its address is the setting jalvador.url; a member's calls carry the
 * stored COOKIES string. Each answer is turned into its pojo by that pojo's own parser.
 */
public class Jalvador {

	/**
	 * Read when the instance is created. Paths are appended with no separator, so the value must
	 * end with '/'; for example, base plus "cart" must form a valid URL.
	 */
	private String baseUrl = System.getProperty("jalvador.url", "http://127.0.0.1:8765/");

	private Response get(String path, String cookies) throws JalvadorException {
		return request("GET", path, cookies, null);
	}

	private Response post(String path, String cookies, String form) throws JalvadorException {
		return request("POST", path, cookies, form);
	}

	/**
	 * Opens a fresh connection for every call. The 10 s connect and 20 s read timeouts bound how
	 * long a calling worker thread can hang, and the body is fully read inside Response's
	 * constructor before this returns.
	 */
	private Response request(String method, String path, String cookies, String form) throws JalvadorException {
		try {
			Log.d("Shopexlog", method + " " + path);
			HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setRequestMethod(method);
			// Null and empty both mean "not signed in", and in either case no Cookie header is
			// sent.
			if (cookies != null && !cookies.equals("")) {
				con.setRequestProperty("Cookie", cookies);
			}
			// Any non-null form turns this into a request with a body, even an empty one;
			// removeAllCart passes "" and sends zero bytes. setDoOutput must come before
			// getOutputStream, and the declared charset matches the UTF-8 bytes written.
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			return new Response(con);
		} catch (IOException e) {
			throw new JalvadorException(e);
		}
	}

	/**
	 * Joins name, value pairs into a form body, each part URL-encoded.
	 */
	private static String form(Object... pairs) {
		// pairs must have an even length, with names at even indexes. An odd count throws
		// ArrayIndexOutOfBoundsException at pairs[i + 1]. Names go in as they are, values are
		// encoded, and a null value becomes empty. Example: form("goods_id", 2, "count", 3) gives
		// goods_id=2&count=3.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pairs[i]).append('=').append(encode(pairs[i + 1] == null ? "" : pairs[i + 1].toString()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			// UTF-8 is always available on the Java platform, so the RuntimeException wrap does
			// not occur in practice.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The kept lines of a cart as repeated goods_id, product_id, count fields.
	 */
	private static String lines(List<Cart> carts) {
		// Every line starts with '&', so the result can be appended straight after another form,
		// and an empty list gives "". Example: two lines give
		// &goods_id=1&product_id=1001&count=2&goods_id=3&product_id=1003&count=1.
		StringBuilder sb = new StringBuilder();
		for (Cart c : carts) {
			sb.append('&').append(form("goods_id", c.getGoods_id(), "product_id", c.getProduct_id(), "count", c.getCount()));
		}
		return sb.toString();
	}

	public User Login(String username, String password) throws JalvadorException {
		// The credentials travel in the POST body rather than the URL, and no cookie is sent.
		return User.constructLoginResult(post("login", null, form("uname", username, "password", password)));
	}

	public List<Advertisement> getAdvertisement() throws JalvadorException {
		return Advertisement.constructResults(get("ads", null));
	}

	public List<News> getNewsList() throws JalvadorException {
		return getNews(0);
	}

	public List<News> getNews(long size) throws JalvadorException {
		// size is sent as the offset parameter, so 0 asks for the first page.
		return News.constructResults(get("news?offset=" + size, null));
	}

	public News getNewsdetail(long article_id) throws JalvadorException {
		return News.constructNewsDetail(get("news/detail?article_id=" + article_id, null));
	}

	public List<Goods> getGoods(long cat_id, String orderBy) throws JalvadorException {
		return getGoods(cat_id, 0, orderBy);
	}

	public List<Goods> getGoods(long cat_id, int size, String orderBy) throws JalvadorException {
		// orderBy is appended without encoding, so it must already be URL-safe.
		return Goods.constructResults(get("goods?cat_id=" + cat_id + "&offset=" + size + "&orderby=" + orderBy, null));
	}

	/**
	 * The caller has URL-encoded the keyword already.
	 */
	public List<Goods> getSearchGoods(String encodedKeyword, String orderBy) throws JalvadorException {
		// Unlike the paging overload below, this one does not encode the keyword; encoding it here
		// too would encode it twice.
		return Goods.constructResults(get("goods?keyword=" + encodedKeyword + "&offset=0&orderby=" + orderBy, null));
	}

	public List<Goods> getSearchGoods(String keyword, int size, String orderBy) throws JalvadorException {
		return Goods.constructResults(get("goods?keyword=" + encode(keyword) + "&offset=" + size + "&orderby=" + orderBy, null));
	}

	public Goods getGoodsById(long goods_id) throws JalvadorException {
		List<Goods> list = Goods.constructResults(get("goods/detail?goods_id=" + goods_id, null));
		// The detail answer is parsed as a list. An empty list gives null instead of an exception,
		// so callers must check for null.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The provinces when parentId is null, else the regions under parentId.
	 */
	public List<Region> getRegion(String parentId, String level) throws JalvadorException {
		// parentId and level are appended without encoding.
		return Region.constructResults(get(parentId == null ? "region" : "region?p_region_id=" + parentId + "&level=" + level, null));
	}

	public List<Cart> getCarts(String cookies) throws JalvadorException {
		return Cart.constructResults(get("cart", cookies));
	}

	public OperResult addCart(String cookies, long goods_id, int count) throws JalvadorException {
		return OperResult.constructResults(post("cart/add", cookies, form("goods_id", goods_id, "count", count)));
	}

	public OperResult modifyCart(String cookies, long goods_id, long product_id, int count) throws JalvadorException {
		return OperResult.constructResults(post("cart/modify", cookies, form("goods_id", goods_id, "product_id", product_id, "count", count)));
	}

	/**
	 * The server keeps only the lines that are sent.
	 */
	public OperResult removeCart(String cookies, List<Cart> keep) throws JalvadorException {
		// lines puts '&' before every line, and replaceFirst strips only the first one. With an
		// empty keep list the body is empty, so the server drops every line.
		return OperResult.constructResults(post("cart/remove", cookies, lines(keep).replaceFirst("^&", "")));
	}

	public OperResult removeAllCart(String cookies) throws JalvadorException {
		return OperResult.constructResults(post("cart/clear", cookies, ""));
	}

	public List<Shipping> getCartShipping(String cookies, String areaId) throws JalvadorException {
		// areaId is appended without encoding.
		return Shipping.constructResults(get("shipping?area_id=" + areaId, cookies));
	}

	public List<Address> getAddress(String cookies) throws JalvadorException {
		return Address.constructResults(get("addr", cookies));
	}

	public OperResult addAddr(String cookies, Address addr) throws JalvadorException {
		return OperResult.constructResults(post("addr/add", cookies, addrForm(addr)));
	}

	public OperResult modifyAddr(String cookies, Address addr) throws JalvadorException {
		// addrForm never starts with '&', so one separator between addr_id and the address fields
		// yields a valid form.
		return OperResult.constructResults(post("addr/modify", cookies, form("addr_id", addr.getAddr_id()) + "&" + addrForm(addr)));
	}

	private static String addrForm(Address addr) {
		return form("name", addr.getName(), "area", addr.getArea(), "addr", addr.getAddr(), "zip", addr.getZip(),
				"tel", addr.getTel(), "mobile", addr.getMobile());
	}

	public OperResult deleteAddr(String cookies, long addr_id) throws JalvadorException {
		return OperResult.constructResults(post("addr/delete", cookies, form("addr_id", addr_id)));
	}

	/**
	 * flag 2 makes the address the only default, flag 1 clears its default mark.
	 */
	public OperResult setDefaultAddr(String cookies, long addr_id, int flag) throws JalvadorException {
		return OperResult.constructResults(post("addr/default", cookies, form("addr_id", addr_id, "flag", flag)));
	}

	public OperResult createOrder(int isfastbuy, String cookies, long addr_id, Order order, List<Cart> carts) throws JalvadorException {
		// Each getter's value goes through form: null becomes an empty value and a boolean becomes
		// its toString, for example is_tax=true.
		String body = form("isfastbuy", isfastbuy, "addr_id", addr_id, "ship_name", order.getShip_name(),
				"ship_area", order.getShip_area(), "ship_addr", order.getShip_addr(), "ship_zip", order.getShip_zip(),
				"ship_tel", order.getShip_tel(), "ship_mobile", order.getShip_mobile(),
				"shipping_id", order.getShipping_id(), "shipping", order.getShipping(), "payment", order.getPayment(),
				"is_tax", order.isIs_tax(), "tax_company", order.getTax_company(), "memo", order.getMemo(),
				"day", order.getDay(), "time", order.getTime(), "specal_day", order.getSpecal_day(),
				"ship_time", order.getShip_time());
		// body never ends with '&' and every cart line starts with one, so plain concatenation
		// stays valid. An empty carts list sends only the order fields.
		return OperResult.constructResults(post("order/create", cookies, body + lines(carts)));
	}
}
