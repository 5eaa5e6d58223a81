/*
 * A stand-in for HDSaleService, the HTTP service behind every screen of the app, which can't be
 * had here. It listens on 127.0.0.1, ports 8080 and 9090, context /HDSaleService, with one
 * in-memory store behind both, seeded from stubs/data.json; images come from stubs/images.
 * SMS messages (validation codes, forgotten passwords) are printed instead of sent.
 * Points expire a year after the sale that earned them.
 * Run alone: mvn -q test-compile exec:java (see README.md).
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HDSaleServiceStub {
	static final String CONTEXT = "/HDSaleService";
	static final String WD_BRAND = "8E8639F4-F11D-4A8D-A3D1-B715289636BB";
	static final String[] SERIAL_TYPES = {"0D93A49F-D521-40F9-9D0D-6DB74DE63996", "ABD0BBCA-8616-4B8E-8ED3-5DAE6E09626A"};
	static final File HOME = new File("stubs");

	private static final SecureRandom random = new SecureRandom();
	private static final List<HttpServer> servers = new ArrayList<>();
	/** The store: the seed file's lists, changed in place by the requests. */
	public static JSONObject store;
	/** JSESSIONID -> {phone, code} of the validation codes issued. */
	public static final Map<String, String[]> sessions = new HashMap<>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("HDSaleService replacement on 127.0.0.1:8080 and :9090" + CONTEXT);
	}

	/** Starts both ports once; later calls only reload the seed data. */
	public static synchronized void start() throws IOException {
		reset();
		if (!servers.isEmpty()) {
			return;
		}
		for (int port : new int[] {8080, 9090}) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
			server.createContext(CONTEXT, HDSaleServiceStub::handle);
			server.start();
			servers.add(server);
		}
	}

	/** Reloads the store from the seed file. */
	public static synchronized void reset() throws IOException {
		store = JSON.parseObject(new String(Files.readAllBytes(new File(HOME, "data.json").toPath()), StandardCharsets.UTF_8));
		for (Object sell : store.getJSONArray("sells")) {
			JSONObject s = (JSONObject) sell;
			s.put("sellDate", format(daysFromToday(-s.getIntValue("daysAgo")), "yyyy-MM-dd HH:mm:ss"));
		}
		for (Object activity : store.getJSONArray("activities")) {
			JSONObject a = (JSONObject) activity;
			a.put("beginDate", format(daysFromToday(-a.getIntValue("beginDaysAgo")), "yyyy-MM-dd"));
			a.put("endDate", format(daysFromToday(a.getIntValue("endDaysAfter")), "yyyy-MM-dd"));
		}
		store.put("draws", new JSONArray());
		store.put("checks", new JSONArray());
		store.put("tokens", new JSONArray());
		sessions.clear();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").substring(CONTEXT.length());
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			String body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				p.putAll(params(body));
			}
			synchronized (HDSaleServiceStub.class) {
				route(ex, ex.getRequestMethod(), path, p, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	static void route(HttpExchange ex, String method, String path, Map<String, String> p, String body) throws IOException {
		boolean get = method.equals("GET");
		String[] parts = path.split("/");
		if (path.matches("/(Product|Poster|Rule|Prize)Image/[^/]+")) {
			File image = new File(new File(HOME, "images"), parts[2]);
			if (image.isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
			} else {
				send(ex, 404, "text/plain", "no such image");
			}
		} else if (path.equals("/update/version.txt")) {
			send(ex, 200, "text/plain", store.getString("version"));
		} else if (path.equals("/sales/login")) {
			JSONObject sales = find("sales", "cellPhone", p.get("cellPhone"));
			boolean ok = sales != null && sales.getString("password").equals(p.get("password"));
			reply(ex, ok, ok ? "登录成功" : "手机号或密码错误", ok ? sales : null);
		} else if (path.equals("/forgotPassword")) {
			JSONObject sales = find("sales", "cellPhone", p.get("phone"));
			if (sales != null) {
				System.out.println("SMS to " + p.get("phone") + ": 您的密码是 " + sales.getString("password"));
			}
			reply(ex, sales != null, sales != null ? "密码已发送" : "该手机号未注册", null);
		} else if (path.equals("/getValidCode")) {
			getValidCode(ex, p.get("phone"));
		} else if (path.equals("/sales") && !get) {
			register(ex, p);
		} else if (path.equals("/sales/changePwd")) {
			JSONObject sales = find("sales", "cellPhone", p.get("cellPhone"));
			boolean ok = sales != null && sales.getString("password").equals(p.get("currentPwd"));
			if (ok) {
				sales.put("password", p.get("newPwd"));
			}
			reply(ex, ok, ok ? "修改成功" : "原密码错误", null);
		} else if (path.equals("/sales/getExpiryPoint")) {
			send(ex, 200, "text/plain", String.valueOf(expiryPoint(p.get("salesId"))));
		} else if (parts.length == 3 && parts[1].equals("sales")) {
			JSONObject sales = find("sales", "salesId", parts[2]);
			if (sales != null) {
				for (String header : new String[] {"province", "city", "storeAddress", "bank", "bankCard"}) {
					String value = ex.getRequestHeaders().getFirst(header);
					if (value != null) {
						sales.put(header, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					}
				}
			}
			reply(ex, sales != null, sales != null ? "" : "业务员不存在", sales);
		} else if (path.equals("/updsalesType")) {
			JSONObject from = p.containsKey("salesId") ? new JSONObject(new HashMap<String, Object>(p))
					: JSON.parseObject(body).getJSONObject("obj");
			JSONObject sales = find("sales", "salesId", from.getString("salesId"));
			if (sales != null) {
				sales.put("salesType", from.getString("salesType"));
			}
			reply(ex, sales != null, sales != null ? "" : "业务员不存在", null);
		} else if (path.equals("/province")) {
			reply(ex, true, "", store.getJSONArray("provinces"));
		} else if (path.equals("/city")) {
			reply(ex, true, "", filter("cities", "provinceId", p.get("provinceId")));
		} else if (path.equals("/bank") || path.equals("/brand") || path.equals("/capacity") || path.equals("/speed")) {
			reply(ex, true, "", store.getJSONArray(Map.of("/bank", "banks", "/brand", "brands", "/capacity", "capacities",
					"/speed", "speeds").get(path)));
		} else if (path.equals("/productType")) {
			productTypes(ex, p);
		} else if (parts.length == 3 && parts[1].equals("productType")) {
			JSONObject type = find("productTypes", "typeId", parts[2]);
			reply(ex, type != null, type != null ? "" : "未查询到相关的产品信息", type == null ? null : withDescs(type));
		} else if (path.equals("/product/getBySerialNumber")) {
			JSONObject product = productByCode(p.get("serialNumber"));
			reply(ex, product != null, product != null ? "" : "未查询到相关的产品信息", product);
		} else if (path.equals("/productSerialNumber/getBySerialNumber")) {
			JSONObject drive = find("productSerialNumbers", "serialNumber", p.get("serialNumber"));
			reply(ex, drive != null, drive != null ? "" : "未查询到相关的产品信息", drive == null ? null : driveDetails(drive));
		} else if (path.equals("/productSell") && !get) {
			sell(ex, p);
		} else if (path.equals("/productSell")) {
			sellList(ex, p);
		} else if (path.equals("/productCheck") || path.equals("/devToken")) {
			store.getJSONArray(path.equals("/devToken") ? "tokens" : "checks").add(new JSONObject(new HashMap<String, Object>(p)));
			reply(ex, true, "", null);
		} else if (path.equals("/apply")) {
			apply(ex, p);
		} else if (path.equals("/exchange")) {
			reply(ex, true, "", filter("exchanges", "salesId", p.get("salesId")));
		} else if (path.equals("/suggest") && get) {
			JSONArray list = filter("suggests", "salesId", p.get("salesId"));
			list.sort((a, b) -> ((JSONObject) b).getString("suggestDate").compareTo(((JSONObject) a).getString("suggestDate")));
			reply(ex, true, "", list);
		} else if (path.equals("/suggest")) {
			JSONObject suggest = new JSONObject(new LinkedHashMap<String, Object>(p));
			suggest.put("suggestDate", new Timestamp(System.currentTimeMillis() / 1000 * 1000).toString());
			suggest.put("suggestReply", 0);
			store.getJSONArray("suggests").add(suggest);
			reply(ex, true, "提交成功", null);
		} else if (path.equals("/rule")) {
			reply(ex, true, "", store.getJSONArray("rules"));
		} else if (path.equals("/poster")) {
			reply(ex, true, "", store.getJSONArray("posters"));
		} else if (path.equals("/push")) {
			reply(ex, true, "", page(store.getJSONArray("push"), p));
		} else if (path.equals("/ProductCheckMedia") || path.equals("/ProductSellMedia")) {
			reply(ex, true, "", store.getJSONArray(path.equals("/ProductCheckMedia") ? "productCheckMedia" : "productSellMedia"));
		} else if (path.startsWith("/activity/") || path.startsWith("/draw") || path.equals("/prizeActive")) {
			LuckyDraw.route(ex, path, p);
		} else {
			send(ex, 404, "text/plain", "no such path: " + path);
		}
	}

	static void getValidCode(HttpExchange ex, String phone) throws IOException {
		boolean ok = phone != null && phone.matches("\\d{11}");
		if (ok) {
			String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			String code = String.format("%06d", random.nextInt(1000000));
			sessions.put(session, new String[] {phone, code});
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=" + CONTEXT);
			System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
		}
		send(ex, 200, "text/plain", String.valueOf(ok));
	}

	static void register(HttpExchange ex, Map<String, String> p) throws IOException {
		String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		String session = cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
		String[] issued = sessions.get(session);
		String phone = p.get("cellPhone");
		String why = null;
		for (String field : new String[] {"name", "cellPhone", "password", "province", "city"}) {
			if (p.get(field) == null || p.get(field).isEmpty()) {
				why = "缺少" + field;
			}
		}
		if (why == null && (issued == null || !issued[0].equals(phone) || !issued[1].equals(p.get("validCode")))) {
			why = "验证码错误";
		} else if (why == null && find("sales", "cellPhone", phone) != null) {
			why = "该手机号已注册";
		}
		if (why == null) {
			JSONObject sales = new JSONObject(new LinkedHashMap<String, Object>());
			for (String field : new String[] {"name", "cellPhone", "password", "province", "city"}) {
				sales.put(field, p.get(field));
			}
			sales.put("salesId", UUID.randomUUID().toString().toUpperCase());
			sales.put("registerDate", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			sales.put("bonus", 0);
			store.getJSONArray("sales").add(sales);
			sessions.remove(session);
		}
		reply(ex, why == null, why == null ? "注册成功" : why, null);
	}

	static void productTypes(HttpExchange ex, Map<String, String> p) throws IOException {
		JSONArray list = new JSONArray();
		for (Object o : store.getJSONArray("productTypes")) {
			JSONObject type = (JSONObject) o;
			boolean match = true;
			for (String key : new String[] {"brandId", "capacityId", "speedId"}) {
				match &= p.get(key) == null || p.get(key).equals(type.getString(key));
			}
			match &= !"1".equals(p.get("isRecommend")) || type.getBooleanValue("isRecommend");
			match &= !"1".equals(p.get("isPromotion")) || type.getBooleanValue("isPromotion");
			match &= !"1".equals(p.get("showIndex")) || type.getBooleanValue("showIndex");
			if (match) {
				list.add(withDescs(type));
			}
		}
		reply(ex, true, "", page(list, p));
	}

	/** A copy of the product type with its brand, capacity and speed texts. */
	static JSONObject withDescs(JSONObject type) {
		JSONObject view = (JSONObject) type.clone();
		view.put("brandDesc", desc("brands", "brand", type));
		view.put("capacityDesc", desc("capacities", "capacity", type));
		view.put("speedDesc", desc("speeds", "speed", type));
		return view;
	}

	static String desc(String list, String name, JSONObject type) {
		JSONObject item = find(list, name + "Id", type.getString(name + "Id"));
		return item == null ? "" : item.getString(name + "Desc");
	}

	/** A sales code with its type, or else a drive serial number with its type. */
	static JSONObject productByCode(String code) {
		JSONObject product = find("products", "serialNumber", code);
		JSONObject view;
		if (product != null) {
			view = withDescs(find("productTypes", "typeId", product.getString("typeId")));
			view.putAll(product);
			view.put("isProductSerialNumber", "false");
		} else {
			JSONObject drive = find("productSerialNumbers", "serialNumber", code);
			if (drive == null) {
				return null;
			}
			view = driveDetails(drive);
			view.put("isProductSerialNumber", "true");
		}
		return view;
	}

	static JSONObject driveDetails(JSONObject drive) {
		JSONObject view = withDescs(find("productTypes", "typeId", drive.getString("typeId")));
		view.putAll(drive);
		if (drive.getString("sellId") != null) {
			JSONObject sell = find("sells", "sellId", drive.getString("sellId"));
			String address = find("sales", "salesId", sell.getString("salesId")).getString("storeAddress");
			view.put("sellAddress", address == null ? "" : address);
		}
		return view;
	}

	static void sell(HttpExchange ex, Map<String, String> p) throws IOException {
		JSONObject product = find("products", "serialNumber", p.get("serialNumber"));
		JSONObject sales = find("sales", "salesId", p.get("salesId"));
		JSONObject type = product == null ? null : find("productTypes", "typeId", product.getString("typeId"));
		String why = null;
		JSONObject drive = null;
		if (product == null) {
			why = "未查询到相关的产品信息";
		} else if (product.getString("sellId") != null) {
			why = "该产品已销售";
		} else if (sales == null) {
			why = "业务员不存在";
		} else {
			if (WD_BRAND.equals(type.getString("brandId")) || List.of(SERIAL_TYPES).contains(type.getString("typeId"))) {
				drive = find("productSerialNumbers", "serialNumber", p.get("productSerialNumber"));
				if (drive == null) {
					why = "请扫描序列号";
				} else if (drive.getString("sellId") != null) {
					why = "该序列号已被使用!";
				}
			}
		}
		if (why == null) {
			JSONObject sell = new JSONObject(new LinkedHashMap<String, Object>());
			sell.put("sellId", UUID.randomUUID().toString().toUpperCase());
			sell.put("serialNumber", product.getString("serialNumber"));
			sell.put("productSerialNumber", drive == null ? null : drive.getString("serialNumber"));
			sell.put("typeId", type.getString("typeId"));
			sell.put("productId", product.getString("productId"));
			sell.put("salesId", sales.getString("salesId"));
			sell.put("sellDate", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			store.getJSONArray("sells").add(sell);
			product.put("sellId", sell.getString("sellId"));
			if (drive != null) {
				drive.put("sellId", sell.getString("sellId"));
				drive.put("sellSerialNumber", product.getString("serialNumber"));
			}
			sales.put("bonus", sales.getIntValue("bonus") + type.getIntValue("bonus"));
		}
		reply(ex, why == null, why == null ? "销售成功" : why, null);
	}

	static void sellList(HttpExchange ex, Map<String, String> p) throws IOException {
		JSONArray list = new JSONArray();
		for (Object o : filter("sells", "salesId", p.get("salesId"))) {
			JSONObject sell = (JSONObject) o;
			String day = sell.getString("sellDate").substring(0, 10);
			if (day.compareTo(p.getOrDefault("beginDate", "")) >= 0 && day.compareTo(p.getOrDefault("endDate", "9")) <= 0) {
				JSONObject view = withDescs(find("productTypes", "typeId", sell.getString("typeId")));
				view.putAll(sell);
				list.add(view);
			}
		}
		reply(ex, true, "", page(list, p));
	}

	static int expiryPoint(String salesId) {
		String today = format(new Date(), "yyyy-MM-dd");
		String limit = format(daysFromToday(30), "yyyy-MM-dd");
		int points = 0;
		for (Object o : filter("sells", "salesId", salesId)) {
			JSONObject sell = (JSONObject) o;
			String expiry = (Integer.parseInt(sell.getString("sellDate").substring(0, 4)) + 1) + sell.getString("sellDate").substring(4, 10);
			if (expiry.compareTo(today) >= 0 && expiry.compareTo(limit) <= 0) {
				points += find("productTypes", "typeId", sell.getString("typeId")).getIntValue("bonus");
			}
		}
		return points;
	}

	static void apply(HttpExchange ex, Map<String, String> p) throws IOException {
		JSONObject sales = find("sales", "salesId", p.get("salesId"));
		int bonus = p.get("bonus") == null ? 0 : Integer.parseInt(p.get("bonus"));
		String why = sales == null ? "业务员不存在" : bonus <= 0 ? "没有可以提现的积分"
				: bonus > sales.getIntValue("bonus") ? "积分不足" : null;
		if (why == null) {
			sales.put("bonus", sales.getIntValue("bonus") - bonus);
			JSONArray cards = new JSONArray();
			for (int i = 0; i < bonus / 100; i++) {
				cards.add(Map.of("cardNo", String.format("%08d%08d", random.nextInt(100000000), random.nextInt(100000000))));
			}
			JSONObject exchange = new JSONObject(new LinkedHashMap<String, Object>());
			exchange.put("exchangeId", UUID.randomUUID().toString().toUpperCase());
			exchange.put("exchangeDate", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			exchange.put("exchangeBonus", bonus);
			exchange.put("exchangeQuantity", cards.size());
			exchange.put("salesId", sales.getString("salesId"));
			exchange.put("memo", p.get("memo"));
			exchange.put("cardList", cards);
			store.getJSONArray("exchanges").add(exchange);
		}
		reply(ex, why == null, why == null ? "提交申请成功" : why, null);
	}

	static JSONArray page(JSONArray list, Map<String, String> p) {
		int size = Integer.parseInt(p.getOrDefault("pageSize", String.valueOf(Integer.MAX_VALUE)));
		int index = Integer.parseInt(p.getOrDefault("pageIndex", "1"));
		JSONArray page = new JSONArray();
		for (long i = (long) (index - 1) * size; i < Math.min(list.size(), (long) index * size); i++) {
			page.add(list.get((int) i));
		}
		return page;
	}

	static JSONObject find(String list, String key, Object value) {
		for (Object o : store.getJSONArray(list)) {
			if (value != null && value.toString().equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static JSONArray filter(String list, String key, Object value) {
		JSONArray found = new JSONArray();
		for (Object o : store.getJSONArray(list)) {
			if (value != null && value.toString().equals(((JSONObject) o).getString(key))) {
				found.add(o);
			}
		}
		return found;
	}

	static Date daysFromToday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return p;
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange ex, boolean success, String msg, Object obj) throws IOException {
		JSONObject reply = new JSONObject(new LinkedHashMap<String, Object>());
		reply.put("success", success);
		reply.put("msg", msg);
		reply.put("obj", obj);
		send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString());
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type.contains("charset") ? type : type + ";charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static int randomInt(int bound) {
		return random.nextInt(bound);
	}
}
