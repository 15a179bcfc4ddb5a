// Stand-in for the shop's server, which can't be had here: a small working replacement
// that speaks the shop's HTTP protocol and computes every answer from stubs/shop-data.txt
// and the request. Pictures come from stubs/img/.
// Run from the project root: java stubs/shopserver/ShopServer.java [port]   (default 8765)
// or in-process: ShopServer s = new ShopServer(new File("stubs")); int port = s.start(0); ... s.stop();
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

	public static class Member {
		public String username, password;
		public List<Line> cart = Collections.synchronizedList(new ArrayList<>());
		public List<Addr> addrs = Collections.synchronizedList(new ArrayList<>());
		public List<Order> orders = Collections.synchronizedList(new ArrayList<>());
	}

	public static class Line {
		public long goodsId, productId;
		public int count;
	}

	public static class Addr {
		public long addrId;
		public String name, area, addr, zip, tel, mobile;
		public int defAddr;
	}

	public static class Order {
		public String orderId;
		public Map<String, String> fields = new LinkedHashMap<>();
		public List<Line> lines = new ArrayList<>();
		public double costItem, costFreight, total;
	}

	record Region(long id, long parent, String name) {
	}

	record Ship(long id, String name, double price, Set<Long> regions, String detail) {
	}

	record Goods(long id, long productId, int cat, int type, String name, String bn, String author, String illus,
			double mktprice, double price, long uptime, List<String> pics, String brief, String intro) {
	}

	record Article(long id, long node, String title, long pubtime, long uptime, String content) {
	}

	record Reply(int code, String type, byte[] body) {
	}

	static final int PAGE = 10;
	static final String XML = "text/xml; charset=utf-8";
	static final Set<String> MEMBER_PATHS = Set.of("/cart", "/cart/add", "/cart/modify", "/cart/remove", "/cart/clear",
			"/shipping", "/addr", "/addr/add", "/addr/modify", "/addr/delete", "/addr/default", "/order/create");

	public final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<>());
	public final Map<String, Member> members = Collections.synchronizedMap(new LinkedHashMap<>());
	public final List<String> ads = Collections.synchronizedList(new ArrayList<>());

	private final File dir;
	private final Map<Long, Region> regions = new LinkedHashMap<>();
	private final List<Ship> ships = new ArrayList<>();
	private final Map<Long, Goods> goods = new TreeMap<>();
	private final List<Article> news = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private long nextAddrId = 1;
	private int orderSeq;
	private HttpServer server;
	private ExecutorService pool;

	public ShopServer(File dir) throws IOException {
		this.dir = dir;
		List<String> lines = Files.readAllLines(new File(dir, "shop-data.txt").toPath(), StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String s = lines.get(n).trim();
			if (s.isEmpty() || s.startsWith("#")) {
				continue;
			}
			String[] f = s.split("\\|", -1);
			try {
				load(f);
			} catch (RuntimeException e) {
				throw new IOException("shop-data.txt line " + (n + 1) + ": " + e, e);
			}
		}
	}

	private void load(String[] f) {
		switch (f[0]) {
		case "ad" -> ads.add(f[1]);
		case "region" -> regions.put(Long.parseLong(f[1]), new Region(Long.parseLong(f[1]), Long.parseLong(f[2]), f[3]));
		case "ship" -> {
			Set<Long> covers = new HashSet<>();
			for (String id : f[4].split(",")) {
				covers.add(Long.parseLong(id.trim()));
			}
			ships.add(new Ship(Long.parseLong(f[1]), f[2], Double.parseDouble(f[3]), covers, f[5]));
		}
		case "member" -> {
			Member m = new Member();
			m.username = f[1];
			m.password = f[2];
			members.put(m.username, m);
		}
		case "addr" -> {
			Addr a = new Addr();
			a.addrId = Long.parseLong(f[2]);
			a.name = f[3];
			a.area = area(f[4]);
			a.addr = f[5];
			a.zip = f[6];
			a.tel = f[7];
			a.mobile = f[8];
			a.defAddr = Integer.parseInt(f[9]);
			members.get(f[1]).addrs.add(a);
			nextAddrId = Math.max(nextAddrId, a.addrId + 1);
		}
		case "goods" -> goods.put(Long.parseLong(f[1]), new Goods(Long.parseLong(f[1]), Long.parseLong(f[2]),
				Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5], f[6], f[7], f[8], Double.parseDouble(f[9]),
				Double.parseDouble(f[10]), Long.parseLong(f[11]), List.of(f[12].split(",")), f[13], f[14]));
		case "news" -> news.add(new Article(Long.parseLong(f[1]), Long.parseLong(f[2]), f[3], Long.parseLong(f[4]),
				Long.parseLong(f[5]), f[6]));
		default -> throw new IllegalArgumentException("unknown record " + f[0]);
		}
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "ShopServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		port = new ShopServer(new File("stubs")).start(port);
		System.out.println("ShopServer listening on http://127.0.0.1:" + port + "/");
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, List<String>> p = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			Reply r;
			synchronized (this) {
				r = route(ex.getRequestURI().getPath(), p, ex);
			}
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static void parseForm(String s, Map<String, List<String>> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.computeIfAbsent(dec(k), x -> new ArrayList<>()).add(dec(v));
		}
	}

	static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String one(Map<String, List<String>> p, String key) {
		List<String> v = p.get(key);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	static long num(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void el(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
	}

	static void cdata(StringBuilder sb, String name, String html) {
		sb.append('<').append(name).append("><![CDATA[").append(html).append("]]></").append(name).append('>');
	}

	static Reply xml(String root, CharSequence inner) {
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ (inner.length() == 0 ? "<" + root + "/>" : "<" + root + ">" + inner + "</" + root + ">");
		return new Reply(200, XML, body.getBytes(StandardCharsets.UTF_8));
	}

	static Reply result(boolean ok, String msg, String orderId) {
		StringBuilder sb = new StringBuilder();
		el(sb, "status", ok);
		if (msg != null && !msg.isEmpty()) {
			el(sb, "error_msg", msg);
		}
		if (orderId != null && !orderId.isEmpty()) {
			el(sb, "order_id", orderId);
		}
		return xml("result", sb);
	}

	static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	static <T> List<T> page(List<T> all, String offset) {
		int from = (int) Math.min(Math.max(num(offset, 0), 0), all.size());
		return all.subList(from, Math.min(from + PAGE, all.size()));
	}

	private String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h != null && !h.isEmpty() ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
	}

	private Member member(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String h : cookies) {
			for (String part : h.split(";")) {
				part = part.trim();
				if (part.startsWith("SESSID=")) {
					String user = sessions.get(part.substring(7));
					if (user != null) {
						return members.get(user);
					}
				}
			}
		}
		return null;
	}

	private Reply route(String path, Map<String, List<String>> p, HttpExchange ex) throws IOException {
		if (path.startsWith("/img/")) {
			return image(path.substring(5));
		}
		if (MEMBER_PATHS.contains(path)) {
			Member m = member(ex);
			if (m == null) {
				return result(false, "timeout", null);
			}
			return memberRoute(path, p, m);
		}
		switch (path) {
		case "/ads":
			StringBuilder sb = new StringBuilder();
			synchronized (ads) {
				for (String a : ads) {
					el(sb, "ad", "http://" + host(ex) + "/img/" + a);
				}
			}
			return xml("ads", sb);
		case "/news":
			return newsList(one(p, "offset"));
		case "/news/detail":
			return newsDetail(num(one(p, "article_id"), -1));
		case "/goods":
			return goodsList(p);
		case "/goods/detail":
			return goodsDetail(num(one(p, "goods_id"), -1));
		case "/region":
			return regionList(num(one(p, "p_region_id"), 0));
		case "/login":
			return login(one(p, "uname"), one(p, "password"), ex);
		default:
			return notFound();
		}
	}

	private Reply memberRoute(String path, Map<String, List<String>> p, Member m) {
		switch (path) {
		case "/cart":
			return cartList(m);
		case "/cart/add":
			return cartAdd(m, num(one(p, "goods_id"), -1), num(one(p, "count"), 0));
		case "/cart/modify":
			return cartModify(m, num(one(p, "goods_id"), -1), num(one(p, "product_id"), -1), num(one(p, "count"), 0));
		case "/cart/remove":
			Set<Long> keep = new HashSet<>();
			for (String id : p.getOrDefault("product_id", List.of())) {
				keep.add(num(id, -1));
			}
			m.cart.removeIf(l -> !keep.contains(l.productId));
			return result(true, null, null);
		case "/cart/clear":
			m.cart.clear();
			return result(true, null, null);
		case "/shipping":
			return shippingList(num(one(p, "area_id"), -1));
		case "/addr":
			return addrList(m);
		case "/addr/add":
		case "/addr/modify":
		case "/addr/delete":
		case "/addr/default":
			return addrChange(path.substring(6), m, p);
		case "/order/create":
			return orderCreate(m, p);
		default:
			return notFound();
		}
	}

	// ---- public pages ----

	private Reply image(String name) throws IOException {
		File f = new File(dir, "img/" + name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
			return notFound();
		}
		String lower = name.toLowerCase(Locale.ROOT);
		String type = lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}

	private Reply newsList(String offset) {
		List<Article> all = new ArrayList<>(news);
		all.sort(Comparator.comparingLong((Article a) -> a.pubtime).reversed());
		StringBuilder sb = new StringBuilder();
		for (Article a : page(all, offset)) {
			sb.append("<article>");
			el(sb, "article_id", a.id);
			el(sb, "node_id", a.node);
			el(sb, "title", a.title);
			el(sb, "uptime", a.uptime);
			el(sb, "ifpub", 1);
			el(sb, "pubtime", a.pubtime);
			sb.append("</article>");
		}
		return xml("articles", sb);
	}

	private Reply newsDetail(long id) {
		Article a = news.stream().filter(x -> x.id == id).findFirst().orElse(null);
		if (a == null) {
			return notFound();
		}
		StringBuilder sb = new StringBuilder();
		el(sb, "article_id", a.id);
		el(sb, "node_id", a.node);
		el(sb, "title", a.title);
		el(sb, "pubtime", a.pubtime);
		cdata(sb, "content", a.content);
		return xml("article", sb);
	}

	private static void good(StringBuilder sb, Goods g) {
		sb.append("<good>");
		el(sb, "goods_id", g.id);
		el(sb, "product_id", g.productId);
		el(sb, "cat_id", g.cat);
		el(sb, "type_id", g.type);
		el(sb, "name", g.name);
		el(sb, "bn", g.bn);
		el(sb, "author", g.author);
		el(sb, "illustration", g.illus);
		el(sb, "mktprice", money(g.mktprice));
		el(sb, "price", money(g.price));
		el(sb, "brief", g.brief);
		cdata(sb, "intro", g.intro);
		el(sb, "marketable", true);
		el(sb, "udfimg", false);
		el(sb, "uptime", g.uptime);
		el(sb, "thumbnail_pic", "img/" + g.pics.get(0) + "|fs_storage");
		sb.append("</good>");
	}

	private Reply goodsList(Map<String, List<String>> p) {
		String keyword = one(p, "keyword");
		String cat = one(p, "cat_id");
		List<Goods> all = new ArrayList<>();
		for (Goods g : goods.values()) {
			if (!keyword.isEmpty() ? g.name.contains(keyword) : cat.isEmpty() || String.valueOf(g.cat).equals(cat.trim())) {
				all.add(g);
			}
		}
		Comparator<Goods> order = switch (one(p, "orderby")) {
		case "price" -> Comparator.comparingDouble(g -> g.price);
		case "pricedesc" -> Comparator.comparingDouble((Goods g) -> g.price).reversed();
		case "uptime" -> Comparator.comparingLong(g -> g.uptime);
		case "uptimedesc" -> Comparator.comparingLong((Goods g) -> g.uptime).reversed();
		default -> Comparator.comparingLong(g -> g.id);
		};
		all.sort(order.thenComparingLong(g -> g.id));
		StringBuilder sb = new StringBuilder();
		for (Goods g : page(all, one(p, "offset"))) {
			good(sb, g);
		}
		return xml("goods", sb);
	}

	private Reply goodsDetail(long id) {
		Goods g = goods.get(id);
		StringBuilder sb = new StringBuilder();
		if (g != null) {
			good(sb, g);
			sb.append("<gimages>");
			for (String pic : g.pics) {
				sb.append("<gimage>");
				el(sb, "small", "img/" + pic + "|small");
				sb.append("</gimage>");
			}
			sb.append("</gimages>");
		}
		return xml("goods", sb);
	}

	private Reply regionList(long parent) {
		StringBuilder sb = new StringBuilder();
		for (Region r : regions.values()) {
			if (r.parent == parent) {
				sb.append("<region>");
				el(sb, "region_id", r.id);
				el(sb, "local_name", r.name);
				sb.append("</region>");
			}
		}
		return xml("regions", sb);
	}

	private Reply login(String uname, String password, HttpExchange ex) {
		Member m = members.get(uname);
		String json;
		if (m != null && m.password.equals(password)) {
			byte[] b = new byte[16];
			random.nextBytes(b);
			StringBuilder tok = new StringBuilder();
			for (byte x : b) {
				tok.append(String.format("%02x", x));
			}
			sessions.put(tok.toString(), m.username);
			ex.getResponseHeaders().add("Set-Cookie", "SESSID=" + tok);
			json = "{\"status\":\"success\",\"url\":\"http://" + host(ex) + "/member\"}";
		} else {
			json = "{\"status\":\"failed\",\"msg\":\"" + URLEncoder.encode("用户名或密码错误", StandardCharsets.UTF_8) + "\"}";
		}
		return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	// ---- member pages ----

	private Reply cartList(Member m) {
		StringBuilder sb = new StringBuilder();
		synchronized (m.cart) {
			for (Line l : m.cart) {
				Goods g = goods.get(l.goodsId);
				sb.append("<cart>");
				el(sb, "goods_id", l.goodsId);
				el(sb, "product_id", l.productId);
				el(sb, "good_name", g == null ? "" : g.name);
				el(sb, "price", money(g == null ? 0 : g.price));
				el(sb, "count", l.count);
				el(sb, "score", 0);
				el(sb, "img_url", g == null ? "" : "img/" + g.pics.get(0) + "|fs_storage");
				el(sb, "urlupdate", "cart/modify");
				el(sb, "urlremove", "cart/remove");
				sb.append("</cart>");
			}
		}
		return xml("carts", sb);
	}

	private Reply cartAdd(Member m, long goodsId, long count) {
		Goods g = goods.get(goodsId);
		if (g == null) {
			return result(false, "商品不存在", null);
		}
		if (count < 1) {
			return result(false, "购买数量无效", null);
		}
		synchronized (m.cart) {
			for (Line l : m.cart) {
				if (l.productId == g.productId) {
					l.count += count;
					return result(true, null, null);
				}
			}
			Line l = new Line();
			l.goodsId = g.id;
			l.productId = g.productId;
			l.count = (int) count;
			m.cart.add(l);
		}
		return result(true, null, null);
	}

	private Reply cartModify(Member m, long goodsId, long productId, long count) {
		if (count < 1) {
			return result(false, "购买数量无效", null);
		}
		synchronized (m.cart) {
			Line found = m.cart.stream().filter(l -> l.productId == productId).findFirst()
					.or(() -> m.cart.stream().filter(l -> l.goodsId == goodsId).findFirst()).orElse(null);
			if (found == null) {
				return result(false, "购物车中没有该商品", null);
			}
			found.count = (int) count;
		}
		return result(true, null, null);
	}

	/** The region and its ancestors, outermost first (province, city, zone). */
	private List<Region> chain(long id) {
		List<Region> out = new ArrayList<>();
		for (Region r = regions.get(id); r != null; r = regions.get(r.parent)) {
			out.add(0, r);
		}
		return out;
	}

	/** Builds the "mainland:省/市/区:ZONEID" area text for a zone, or returns the text unchanged if it names no known zone. */
	private String area(String areaOrZone) {
		String s = areaOrZone.trim();
		long zone = num(s.substring(s.lastIndexOf(':') + 1), -1);
		List<Region> c = chain(zone);
		if (c.isEmpty()) {
			return s;
		}
		StringBuilder sb = new StringBuilder("mainland:");
		for (int i = 0; i < c.size(); i++) {
			sb.append(i > 0 ? "/" : "").append(c.get(i).name);
		}
		return sb.append(':').append(zone).toString();
	}

	private Reply shippingList(long zone) {
		Set<Long> ids = new HashSet<>();
		for (Region r : chain(zone)) {
			ids.add(r.id);
		}
		StringBuilder sb = new StringBuilder();
		for (Ship s : ships) {
			if (!Collections.disjoint(ids, s.regions)) {
				sb.append("<shipping>");
				el(sb, "shipping_id", s.id);
				el(sb, "shipping_name", s.name);
				el(sb, "shipping_price", money(s.price));
				el(sb, "shipping_detail", s.detail);
				sb.append("</shipping>");
			}
		}
		return xml("shippings", sb);
	}

	private Reply addrList(Member m) {
		int memberId = new ArrayList<>(members.keySet()).indexOf(m.username) + 1;
		StringBuilder sb = new StringBuilder();
		synchronized (m.addrs) {
			for (Addr a : m.addrs) {
				List<Region> c = chain(num(a.area.substring(a.area.lastIndexOf(':') + 1), -1));
				sb.append("<member_addr>");
				el(sb, "addr_id", a.addrId);
				el(sb, "member_id", memberId);
				el(sb, "name", a.name);
				el(sb, "area", a.area);
				el(sb, "country", "中国");
				el(sb, "province", c.size() > 0 ? c.get(0).name : "");
				el(sb, "city", c.size() > 1 ? c.get(1).name : "");
				el(sb, "addr", a.addr);
				el(sb, "zip", a.zip);
				el(sb, "tel", a.tel);
				el(sb, "mobile", a.mobile);
				el(sb, "def_addr", a.defAddr);
				sb.append("</member_addr>");
			}
		}
		return xml("member_addrs", sb);
	}

	private Reply addrChange(String op, Member m, Map<String, List<String>> p) {
		synchronized (m.addrs) {
			if (op.equals("add")) {
				Addr a = new Addr();
				a.addrId = nextAddrId++;
				fill(a, p);
				a.defAddr = m.addrs.isEmpty() ? 1 : 0;
				m.addrs.add(a);
				return result(true, null, null);
			}
			long id = num(one(p, "addr_id"), -1);
			Addr a = m.addrs.stream().filter(x -> x.addrId == id).findFirst().orElse(null);
			if (a == null) {
				return result(false, "收货地址不存在", null);
			}
			switch (op) {
			case "modify" -> fill(a, p);
			case "delete" -> {
				m.addrs.remove(a);
				if (a.defAddr == 1 && !m.addrs.isEmpty()) {
					m.addrs.get(0).defAddr = 1;
				}
			}
			default -> {
				long flag = num(one(p, "flag"), 0);
				if (flag == 2) {
					for (Addr x : m.addrs) {
						x.defAddr = x == a ? 1 : 0;
					}
				} else if (flag == 1) {
					a.defAddr = 0;
				} else {
					return result(false, "参数错误", null);
				}
			}
			}
			return result(true, null, null);
		}
	}

	private void fill(Addr a, Map<String, List<String>> p) {
		a.name = one(p, "name");
		a.area = area(one(p, "area"));
		a.addr = one(p, "addr");
		a.zip = one(p, "zip");
		a.tel = one(p, "tel");
		a.mobile = one(p, "mobile");
	}

	private Reply orderCreate(Member m, Map<String, List<String>> p) {
		Order o = new Order();
		synchronized (m.cart) {
			for (Line l : m.cart) {
				Line c = new Line();
				c.goodsId = l.goodsId;
				c.productId = l.productId;
				c.count = l.count;
				o.lines.add(c);
			}
		}
		if (o.lines.isEmpty()) {
			return result(false, "购物车为空", null);
		}
		long shipId = num(one(p, "shipping_id"), -1);
		Ship ship = ships.stream().filter(s -> s.id == shipId).findFirst().orElse(null);
		if (ship == null) {
			return result(false, "配送方式无效", null);
		}
		for (Line l : o.lines) {
			Goods g = goods.get(l.goodsId);
			o.costItem += (g == null ? 0 : g.price) * l.count;
		}
		o.costItem = Math.round(o.costItem * 100) / 100.0;
		o.costFreight = ship.price;
		o.total = Math.round((o.costItem + o.costFreight) * 100) / 100.0;
		for (Map.Entry<String, List<String>> e : p.entrySet()) {
			String k = e.getKey();
			if (!k.equals("goods_id") && !k.equals("product_id") && !k.equals("count")) {
				o.fields.put(k, e.getValue().get(0));
			}
		}
		o.orderId = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++orderSeq);
		m.orders.add(o);
		m.cart.clear();
		return result(true, null, o.orderId);
	}
}
