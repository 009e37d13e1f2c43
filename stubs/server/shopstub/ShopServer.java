/*
 * Stand-in for the shop's web server, which can't be had: the shop interface at
 * mobile/index.php?app=..&act=.. (hosts shop.example, api.shopfront.example, mall.example) and the
 * picture host images.shopfront.example:8081. The JVM's http.proxyHost/http.proxyPort send every
 * http:// request here with its absolute URI. Every answer is computed from shop-data.json and the
 * state kept here (registered users, carts, favourites, addresses, device bindings); pictures are
 * plain PNG rectangles, one solid colour per path.
 */
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ShopServer {
	static final String IMG = "http://images.shopfront.example:8081/";
	static final int PAGE = 10;
	private static boolean started;

	private final JSONObject data;
	private final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> cats = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> regions = new LinkedHashMap<Integer, JSONObject>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, String> deviceUser = new HashMap<String, String>();
	private final List<JSONObject> cart = new ArrayList<JSONObject>();
	private final Map<String, Set<Integer>> favourites = new HashMap<String, Set<Integer>>();
	private int nextRec = 1, nextAddr = 1, nextUser = 1;

	/**
	 * Starts the server on 127.0.0.1:port once; does nothing when the port is already bound. It is
	 * started from a daemon thread, so its dispatcher thread is a daemon too and the JVM can end.
	 */
	public static synchronized void ensureStarted(final int port) {
		if (started)
			return;
		final IOException[] failed = new IOException[1];
		Thread t = new Thread(() -> {
			try {
				start(port);
			} catch (BindException e) {
				// another class loader in this JVM already serves the port
			} catch (IOException e) {
				failed[0] = e;
			}
		}, "shop-stub-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failed[0] != null)
			throw new RuntimeException(failed[0]);
		started = true;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("shop.port", 18089);
		start(port);
		System.out.println("shop stand-in on 127.0.0.1:" + port);
		new CountDownLatch(1).await();
	}

	private static void start(int port) throws IOException {
		final ShopServer shop = new ShopServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> shop.serve(ex));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-stub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	ShopServer() throws IOException {
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopstub/shop-data.json")) {
			if (in == null)
				throw new IOException("shopstub/shop-data.json not on the class path");
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
		}
		for (JSONObject g : list(data, "goods"))
			goods.put(g.getInteger("goods_id"), g);
		for (JSONObject c : list(data, "categories"))
			cats.put(c.getInteger("cate_id"), c);
		for (JSONObject r : list(data, "regions"))
			regions.put(r.getInteger("region_id"), r);
		for (JSONObject u : list(data, "users")) {
			users.add(u);
			nextUser = Math.max(nextUser, u.getIntValue("user_id") + 1);
			for (JSONObject a : list(u, "addresses"))
				nextAddr = Math.max(nextAddr, a.getIntValue("addr_id") + 1);
		}
	}

	// ---- HTTP ----

	void serve(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			String path = uri.getPath() == null ? "/" : uri.getPath();
			if (host.startsWith("images.") || !path.equals("/mobile/index.php")) {
				body = png(path);
				type = "image/png";
			} else {
				Map<String, String> p = new HashMap<String, String>();
				form(uri.getRawQuery(), p);
				if ("POST".equals(ex.getRequestMethod()))
					form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				String answer;
				synchronized (this) {
					answer = answer(p);
				}
				if (answer == null) {
					status = 404;
					answer = "{\"ret\":404,\"msg\":\"unknown act\"}";
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** The body for one shop request, or null for an unknown app/act. */
	String answer(Map<String, String> p) {
		String app = str(p, "app"), act = str(p, "act");
		switch (app + "/" + act) {
		case "setting/get_store_setting":
			return ok(data.getJSONObject("setting"));
		case "home/get_category_list": {
			JSONArray a = new JSONArray();
			for (JSONObject c : cats.values())
				if (c.getIntValue("parent_id") == 0)
					a.add(obj("cate_id", c.get("cate_id"), "cate_name", c.get("cate_name"), "img_url", IMG + c.getString("img_url")));
			return ok(a);
		}
		case "home/get_store_ads": {
			JSONArray a = new JSONArray();
			for (JSONObject ad : list(data, "ads"))
				a.add(obj("ad_id", ad.get("ad_id"), "title", ad.get("title"), "goods_id", ad.get("goods_id"),
						"image_url", IMG + ad.getString("image_url"), "status", ad.getString("status")));
			return ok(a);
		}
		case "home/index": {
			List<JSONObject> byNew = new ArrayList<JSONObject>(goods.values());
			byNew.sort(Comparator.comparing((JSONObject g) -> g.getString("add_time")).reversed());
			List<JSONObject> byHot = sorted(2);
			return ok(obj("new_list", records(byNew.subList(0, Math.min(6, byNew.size()))),
					"hot_list", records(byHot.subList(0, Math.min(6, byHot.size())))));
		}
		case "category/get_category_list": {
			int parent = num(p, "parent_id");
			if (parent != 0 && !cats.containsKey(parent))
				return obj("ret", 404, "msg", "分类不存在").toJSONString();
			JSONArray a = new JSONArray();
			for (JSONObject c : cats.values())
				if (c.getIntValue("parent_id") == parent)
					a.add(parent == 0 ? obj("cate_id", c.get("cate_id"), "cate_name", c.get("cate_name"))
							: obj("cate_id", c.get("cate_id"), "cate_name", c.get("cate_name"), "parent_id", parent));
			return ok(a);
		}
		case "collection/add": {
			JSONObject u = user(str(p, "user_id"));
			int id = num(p, "goods_id");
			if (u == null || !goods.containsKey(id))
				return "-1";
			return favs(u).add(id) ? "10" : "11";
		}
		}
		if (!app.equals("mobile"))
			return null;
		switch (act) {
		case "get_goods_list2": {
			int cate = num(p, "cate_id");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : sorted(num(p, "type")))
				if (!p.containsKey("cate_id") || under(g.getIntValue("cate_id"), cate))
					found.add(g);
			return records(page(found, p)).toJSONString();
		}
		case "search_goods": {
			String key = str(p, "keyword").trim().toLowerCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : goods.values())
				if (!key.isEmpty() && g.getString("goods_name").toLowerCase().contains(key))
					found.add(g);
			return records(found).toJSONString();
		}
		case "get_goods_detail":
			return detail(goods.get(num(p, "id")));
		case "get_comment_list": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : list(data, "comments"))
				if (c.getIntValue("goods_id") == num(p, "goods_id"))
					found.add(c);
			return new JSONArray(new ArrayList<Object>(page(found, p))).toJSONString();
		}
		case "user_login": {
			for (JSONObject u : users)
				if (u.getString("user_name").equals(str(p, "userName")) && u.getString("password").equals(str(p, "password"))) {
					if (!str(p, "deviceid").isEmpty())
						deviceUser.put(str(p, "deviceid"), u.getString("user_id"));
					return obj("flag", 6, "user_id", u.getString("user_id")).toJSONString();
				}
			return obj("flag", 5).toJSONString();
		}
		case "user_register":
			return register(str(p, "userName").trim(), str(p, "password"));
		case "cart_add":
			return cartAdd(user(str(p, "user_id")), goods.get(num(p, "goods_id")), num(p, "spec_id"));
		case "shopcar_display":
			return cartList(str(p, "user_id"));
		case "shopcar_edit": {
			JSONObject rec = rec(num(p, "rec_id"));
			int q = num(p, "quantity");
			if (rec == null || q < 1 || q > spec(goods.get(rec.getInteger("goods_id")), rec.getIntValue("spec_id")).getIntValue("stock"))
				return "0";
			rec.put("quantity", q);
			return "1";
		}
		case "delete_shopcar":
			return cart.remove(rec(num(p, "rec_id"))) ? "1" : "0";
		case "collection_list": {
			JSONArray a = new JSONArray();
			JSONObject u = user(str(p, "user_id"));
			if (u != null)
				for (int id : favs(u)) {
					JSONObject g = goods.get(id);
					a.add(obj("goods_id", id, "goods_name", g.get("goods_name"), "price", money(g.getString("price")),
							"specials_price", money(g.getString("specials_price")), "default_image", IMG + image(g)));
				}
			return a.toJSONString();
		}
		case "delete_favorite": {
			JSONObject u = user(str(p, "user_id"));
			return u != null && favs(u).remove(num(p, "goods_id")) ? "1" : "0";
		}
		case "get_address_list": {
			JSONObject u = user(str(p, "user_id"));
			return u == null ? "[]" : u.getJSONArray("addresses").toJSONString();
		}
		case "address_add":
		case "edit_address":
			return saveAddress(p, act.equals("edit_address"));
		case "get_area_list": {
			JSONArray a = new JSONArray();
			for (JSONObject r : regions.values())
				if (r.getIntValue("parent_id") == num(p, "parent_id"))
					a.add(region(r));
			return a.isEmpty() ? obj("ret", 2).toJSONString() : obj("ret", 3, "data", a).toJSONString();
		}
		case "get_area_parent": {
			JSONArray a = new JSONArray();
			for (JSONObject r = regions.get(num(p, "region_id")); r != null && r.getIntValue("parent_id") != 0; r = regions.get(r.getIntValue("parent_id")))
				a.add(region(r));
			return a.isEmpty() ? obj("ret", 2).toJSONString() : obj("ret", 3, "data", a).toJSONString();
		}
		case "get_company_info": {
			String[] keys = { "company_info", "brand_introduce", "store_address" };
			int flag = num(p, "flag");
			if (flag < 1 || flag > 3)
				return "[]";
			JSONArray a = new JSONArray();
			a.add(obj("flag", flag, keys[flag - 1], data.getJSONObject("company").getString(keys[flag - 1])));
			return a.toJSONString();
		}
		case "get_order_list":
			return orders(user(str(p, "user_id")));
		case "get_push_msg": {
			JSONObject u = user(deviceUser.get(str(p, "deviceid")));
			return u == null ? "[]" : u.getJSONArray("messages").toJSONString();
		}
		}
		return null;
	}

	// ---- goods ----

	/** All goods ordered as the list type says: 0 by id, 1 by price ascending, 2 by sales descending. */
	List<JSONObject> sorted(int type) {
		List<JSONObject> all = new ArrayList<JSONObject>(goods.values());
		if (type == 1)
			all.sort(Comparator.comparing((JSONObject g) -> new BigDecimal(g.getString("price"))));
		else if (type == 2)
			all.sort(Comparator.comparing((JSONObject g) -> -g.getIntValue("sales")));
		return all;
	}

	/** True when category c is cate or one of its descendants. */
	boolean under(int c, int cate) {
		for (JSONObject k = cats.get(c); k != null; k = cats.get(k.getIntValue("parent_id")))
			if (k.getIntValue("cate_id") == cate)
				return true;
		return false;
	}

	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int page = Math.max(1, p.containsKey("page") ? num(p, "page") : 1), from = (page - 1) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	static JSONArray records(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (JSONObject g : list)
			a.add(obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "cate_id", g.get("cate_id"),
					"price", money(g.getString("price")), "specials_price", money(g.getString("specials_price")),
					"market_price", money(g.getString("market_price")), "sales", g.get("sales"), "default_image", IMG + image(g)));
		return a;
	}

	String detail(JSONObject g) {
		if (g == null)
			return obj("ret", 404, "msg", "商品不存在").toJSONString();
		JSONArray specs = new JSONArray(), images = new JSONArray();
		int stock = 0;
		for (JSONObject s : list(g, "specs")) {
			JSONObject r = obj("spec_id", s.get("spec_id"), "spec_1", s.getString("spec_1") == null ? "" : s.getString("spec_1"),
					"spec_2", s.getString("spec_2") == null ? "" : s.getString("spec_2"), "stock", s.get("stock"));
			specs.add(r);
			stock += s.getIntValue("stock");
		}
		for (Object path : g.getJSONArray("images"))
			images.add(obj("image_url", IMG + path));
		int comments = 0;
		for (JSONObject c : list(data, "comments"))
			if (c.getIntValue("goods_id") == g.getIntValue("goods_id"))
				comments++;
		return obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "cate_id", g.get("cate_id"),
				"taobao_num_iid", g.get("taobao_num_iid"), "price", money(g.getString("price")),
				"specials_price", money(g.getString("specials_price")), "market_price", money(g.getString("market_price")),
				"sales", g.get("sales"), "stock", stock, "comment_count", comments, "default_image", IMG + image(g),
				"default_spec", g.get("default_spec"), "_specs", specs, "image_list", images,
				"description", g.get("description")).toJSONString();
	}

	static String image(JSONObject g) {
		return g.getJSONArray("images").getString(0);
	}

	static JSONObject spec(JSONObject g, int specId) {
		if (g != null)
			for (JSONObject s : list(g, "specs"))
				if (s.getIntValue("spec_id") == specId)
					return s;
		return null;
	}

	static String specText(JSONObject s) {
		String t = (s.getString("spec_1").isEmpty() ? "" : "颜色:" + s.getString("spec_1")) + " "
				+ (s.getString("spec_2").isEmpty() ? "" : "尺码:" + s.getString("spec_2"));
		return t.trim();
	}

	static String effectivePrice(JSONObject g) {
		BigDecimal special = new BigDecimal(g.getString("specials_price"));
		return money(special.signum() > 0 ? g.getString("specials_price") : g.getString("price"));
	}

	// ---- users, carts, favourites, addresses, orders ----

	JSONObject user(String id) {
		for (JSONObject u : users)
			if (u.getString("user_id").equals(id))
				return u;
		return null;
	}

	Set<Integer> favs(JSONObject u) {
		return favourites.computeIfAbsent(u.getString("user_id"), k -> new LinkedHashSet<Integer>());
	}

	String register(String name, String password) {
		String reason = null;
		for (JSONObject u : users)
			if (u.getString("user_name").equals(name))
				reason = "用户名已存在";
		if (reason == null && (name.length() < 3 || name.length() > 16))
			reason = "用户名长度须为3到16个字符";
		else if (reason == null && (password.length() < 6 || password.length() > 16))
			reason = "密码长度须为6到16个字符";
		if (reason != null)
			return obj("flag", 0, "msg", reason).toJSONString();
		JSONObject u = obj("user_id", nextUser++, "user_name", name, "password", password,
				"addresses", new JSONArray(), "orders", new JSONArray(), "messages", new JSONArray());
		users.add(u);
		return obj("flag", 1, "user_id", u.getString("user_id")).toJSONString();
	}

	String cartAdd(JSONObject u, JSONObject g, int specId) {
		JSONObject s = spec(g, specId);
		if (u == null || s == null)
			return "0";
		for (JSONObject rec : cart)
			if (rec.getString("user_id").equals(u.getString("user_id")) && rec.getIntValue("spec_id") == specId) {
				if (rec.getIntValue("quantity") + 1 > s.getIntValue("stock"))
					return "0";
				rec.put("quantity", rec.getIntValue("quantity") + 1);
				return "10";
			}
		if (s.getIntValue("stock") < 1)
			return "0";
		cart.add(obj("rec_id", nextRec++, "user_id", u.getString("user_id"), "goods_id", g.get("goods_id"), "spec_id", specId, "quantity", 1));
		return "10";
	}

	JSONObject rec(int recId) {
		for (JSONObject rec : cart)
			if (rec.getIntValue("rec_id") == recId)
				return rec;
		return null;
	}

	String cartList(String userId) {
		JSONArray rows = new JSONArray();
		for (JSONObject rec : cart)
			if (rec.getString("user_id").equals(userId)) {
				JSONObject g = goods.get(rec.getInteger("goods_id"));
				rows.add(obj("rec_id", rec.get("rec_id"), "goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"),
						"goods_image", image(g), "spec_id", rec.get("spec_id"), "specification", specText(spec(g, rec.getIntValue("spec_id"))),
						"quantity", rec.get("quantity"), "price", effectivePrice(g)));
			}
		if (rows.isEmpty())
			return "[]";
		JSONArray list = new JSONArray();
		list.add(rows);
		return obj("list", list).toJSONString();
	}

	String saveAddress(Map<String, String> p, boolean edit) {
		String mob = str(p, "phone_mob").trim(), tel = str(p, "phone_tel").trim();
		if (str(p, "consignee").trim().isEmpty())
			return "4";
		if (str(p, "address").trim().isEmpty())
			return "5";
		if (mob.isEmpty() && tel.isEmpty())
			return "2";
		if (!mob.isEmpty() && !mob.matches("1\\d{10}"))
			return "6";
		if (!tel.isEmpty() && !tel.matches("[0-9-]{7,13}"))
			return "1";
		JSONObject u = user(str(p, "user_id"));
		if (u == null)
			return "0";
		JSONObject a = null;
		if (edit) {
			for (JSONObject old : list(u, "addresses"))
				if (old.getIntValue("addr_id") == num(p, "addr_id"))
					a = old;
			if (a == null)
				return "0";
		} else {
			a = obj("addr_id", nextAddr++);
			u.getJSONArray("addresses").add(a);
		}
		a.put("consignee", str(p, "consignee").trim());
		a.put("region_id", num(p, "region_id"));
		a.put("region_name", str(p, "region_name"));
		a.put("address", str(p, "address").trim());
		a.put("zipcode", str(p, "zipcode").trim());
		a.put("phone_tel", tel);
		a.put("phone_mob", mob);
		return edit ? "11" : "10";
	}

	String orders(JSONObject u) {
		JSONArray a = new JSONArray();
		if (u != null)
			for (JSONObject o : list(u, "orders")) {
				JSONArray items = new JSONArray();
				BigDecimal amount = BigDecimal.ZERO;
				for (JSONObject it : list(o, "goods")) {
					JSONObject g = goods.get(it.getInteger("goods_id"));
					String price = effectivePrice(g);
					amount = amount.add(new BigDecimal(price).multiply(BigDecimal.valueOf(it.getIntValue("quantity"))));
					items.add(obj("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "image_url", IMG + image(g),
							"goods_image", IMG + image(g), "specification", specText(spec(g, it.getIntValue("spec_id"))),
							"quantity", it.get("quantity"), "price", price, "fenxiao_goods_price", price));
				}
				a.add(obj("order_id", o.get("order_id"), "order_sn", o.get("order_sn"), "order_amount", money(amount.toPlainString()),
						"add_time", o.get("add_time"), "status", o.get("status"), "order_goods", items));
			}
		return a.toJSONString();
	}

	static JSONObject region(JSONObject r) {
		return obj("region_id", r.get("region_id"), "region_name", r.get("region_name"), "parent_id", r.get("parent_id"));
	}

	// ---- small helpers ----

	static String ok(Object d) {
		return obj("ret", 200, "data", d).toJSONString();
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static List<JSONObject> list(JSONObject o, String key) {
		JSONArray a = o.getJSONArray(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (a != null)
			for (int i = 0; i < a.size(); i++)
				l.add(a.getJSONObject(i));
		return l;
	}

	static String str(Map<String, String> p, String k) {
		return p.containsKey(k) ? p.get(k) : "";
	}

	static int num(Map<String, String> p, String k) {
		try {
			return Integer.parseInt(str(p, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(String v) {
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A solid rectangle PNG whose colour comes from the path, so pictures are told apart. */
	static byte[] png(String path) throws IOException {
		int w = 240, h = 180, c = path.hashCode();
		byte[] rgb = { (byte) (64 + (c & 127)), (byte) (64 + ((c >> 7) & 127)), (byte) (64 + ((c >> 14) & 127)) };
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++, i += 3)
				System.arraycopy(rgb, 0, raw, i, 3);
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(d);
		out.write(ByteBuffer.allocate(4).putInt(d.length).array());
		out.write(t);
		out.write(d);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
