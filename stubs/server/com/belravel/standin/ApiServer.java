/*
 * Stand-in for the app's HTTP API server (not the real one, which can't be had): a small
 * in-process replacement that keeps its state in memory, seeded from stubs/server/catalogue.json.
 * The JVM's proxy settings point the app at it: plain http arrives at 127.0.0.1:http.proxyPort,
 * https as CONNECT tunnels at 127.0.0.1:https.proxyPort, served with the key in the keystore that
 * javax.net.ssl.trustStore names. Billing answers are made up; nothing is charged or checked.
 */
package com.belravel.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
	public static final String SEEDED_MOBILE = "13800138000";
	public static final String SEEDED_CUSTOMER_ID = "100";
	public static final String SEEDED_TOKEN = "seed-token-100";
	public static final String BEIJING = "1", CHENGDU = "2";

	private static final List<String> OPEN = Arrays.asList("un_pay", "confirm_1", "has_pay", "artisan_start", "service_begin");
	private static ApiServer instance;

	public volatile String version;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private File dir;
	private Catalogue cat;
	private int next;
	private Map<String, String> codes;
	private Map<String, Map<String, String>> last;
	private Map<String, String> failing;
	private Map<String, Boolean> tls;
	private List<Map<String, String>> customers, addresses, coupons, orders, custPacks, packOrders, feedback;

	static class Product {
		String id, cityId, type, name, title, price, timeConsume, deviceName, deviceDes, headPic, devicePic,
				sloveProblem, fitPeople, attention, actCornerPic;
	}

	static class Customer {
		String customerId, mobile, token;
		List<Map<String, String>> addresses, packs, orders;
	}

	static class Catalogue {
		List<Map<String, String>> cities, banners, packs, coupons;
		List<Product> products;
		Map<String, List<Map<String, String>>> steps;
		Map<String, String> version;
		Customer customer;
	}

	public static synchronized ApiServer start() {
		if (instance != null) {
			return instance;
		}
		try {
			ApiServer s = new ApiServer();
			File f = new File("stubs/server/catalogue.json");
			if (!f.exists()) {
				f = new File(System.getProperty("user.dir"), "stubs/server/catalogue.json");
			}
			s.dir = f.getParentFile();
			Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
			s.cat = s.gson.fromJson(r, Catalogue.class);
			r.close();
			s.reset();
			s.listen();
			instance = s;
			return s;
		} catch (Exception e) {
			throw new RuntimeException("API stand-in did not start", e);
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}

	private void listen() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		ExecutorService pool = Executors.newCachedThreadPool(ApiServer::daemon);
		HttpHandler handler = this::handle;
		final HttpServer http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("http.proxyPort", 18080)), 50);
		http.createContext("/", handler);
		http.setExecutor(pool);
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		ks.load(in, pass);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		final HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 0), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(pool);
		// the servers' dispatcher threads inherit the daemon flag from the thread that starts them
		Thread t = daemon(() -> {
			http.start();
			https.start();
		});
		t.start();
		t.join();
		final int inner = https.getAddress().getPort();
		final ServerSocket tunnels = new ServerSocket(Integer.getInteger("https.proxyPort", 18443), 50, local);
		daemon(() -> {
			while (true) {
				try {
					final Socket s = tunnels.accept();
					daemon(() -> tunnel(s, inner)).start();
				} catch (Exception e) {
					return;
				}
			}
		}).start();
	}

	/** Answers "CONNECT host:443" and pipes the bytes to the internal https server. */
	private static void tunnel(Socket s, int port) {
		try {
			InputStream in = s.getInputStream();
			StringBuilder head = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				head.append((char) c);
				if (head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
					break;
				}
			}
			// Anything other than a CONNECT request is closed without a reply, where a real HTTP
			// proxy would also forward plain requests.
			if (!head.toString().startsWith("CONNECT ")) {
				s.close();
				return;
			}
			// Every tunnel ends at the internal https server, whatever host and port the CONNECT
			// line names, unlike a real proxy, which opens a connection to the named host.
			final Socket t = new Socket(InetAddress.getByName("127.0.0.1"), port);
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> pipe(in, t, s)).start();
			pipe(t.getInputStream(), s, t);
		} catch (Exception e) {
			close(s);
		}
	}

	private static void pipe(InputStream in, Socket to, Socket from) {
		try {
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (Exception e) {
		} finally {
			close(to);
			close(from);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (Exception e) {
		}
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = null;
			String type = "application/json;charset=UTF-8";
			// Any .png or .jpg path gets a generated one-colour picture rather than a stored
			// image, and a .jpg one is still sent as PNG bytes with an image/png type.
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				body = picture(path);
				type = "image/png";
			} else if (path.equals("/update.apk")) {
				body = Files.readAllBytes(new File(dir, "update.apk").toPath());
				type = "application/vnd.android.package-archive";
			} else if (path.contains("customer/")) {
				Map<String, String> form = new LinkedHashMap<>();
				parse(ex.getRequestURI().getRawQuery(), form);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					b.write(buf, 0, n);
				}
				parse(new String(b.toByteArray(), StandardCharsets.UTF_8), form);
				String action = path.substring(path.indexOf("customer/") + 9);
				String answer = call(action, form);
				synchronized (this) {
					tls.put(action, ex instanceof HttpsExchange);
				}
				body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> form) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** A 64x64 picture of one colour, taken from the path. */
	private static byte[] picture(String path) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		// The colour comes from the path's hash, so the same path always gives the same picture;
		// OR-ing 0x404040 keeps every channel at 0x40 or above.
		int rgb = path.hashCode() & 0xffffff | 0x404040;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public synchronized void reset() {
		next = 1000;
		codes = new HashMap<>();
		last = new HashMap<>();
		failing = new HashMap<>();
		tls = new HashMap<>();
		customers = new ArrayList<>();
		addresses = new ArrayList<>();
		coupons = new ArrayList<>();
		orders = new ArrayList<>();
		custPacks = new ArrayList<>();
		packOrders = new ArrayList<>();
		feedback = new ArrayList<>();
		version = cat.version.get("version");
		Customer c = cat.customer;
		addCustomer(c.customerId, c.mobile, c.token);
		for (Map<String, String> a : c.addresses) {
			Map<String, String> m = new LinkedHashMap<>(a);
			m.put("customerId", c.customerId);
			addresses.add(m);
		}
		for (Map<String, String> p : c.packs) {
			Map<String, String> m = new LinkedHashMap<>(p);
			m.put("customerId", c.customerId);
			custPacks.add(m);
		}
		for (Map<String, String> o : c.orders) {
			Map<String, String> m = order(c.customerId, product(o.get("productId")), addresses.get(0), c.mobile, o.get("orderId"));
			m.putAll(o);
			m.put("orderNum", "ML" + o.get("appointTime").substring(0, 10).replace("-", "") + o.get("orderId"));
			orders.add(m);
		}
	}

	public synchronized Map<String, String> lastRequest(String action) {
		return last.get(action);
	}

	/** The code texted to the number: the server sends it by SMS, never in an answer. */
	public synchronized String sentCode(String mobile) {
		return codes.get(mobile);
	}

	/** Whether the action's last request came over https. */
	public synchronized boolean cameOverTls(String action) {
		return Boolean.TRUE.equals(tls.get(action));
	}

	/** For a test's own call: the action's next request gets that resCode and no data, or, with null, no answer. */
	public synchronized void failNext(String action, String resCode) {
		failing.put(action, resCode == null ? "" : resCode);
	}

	/** The JSON answer to an action, or null where the server gives no answer (a broken connection). */
	public synchronized String call(String action, Map<String, String> form) {
		last.put(action, new LinkedHashMap<>(form));
		String failure = failing.remove(action);
		if (failure != null) {
			return failure.isEmpty() ? null : gson.toJson(m("resCode", failure, "resMsg", "服务暂不可用"));
		}
		String cid = f(form, "customerId");
		switch (action) {
		case "account/get-verify-code": {
			// A random code from 100000 to 999999 is only stored for sentCode; no SMS goes out,
			// unlike the real service, which texts it to the number.
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(f(form, "mobile"), code);
			return ok(m());
		}
		case "account/login": {
			String mobile = f(form, "mobile");
			String code = codes.get(mobile);
			if (code == null || !code.equals(f(form, "verifyCode"))) {
				return fail("验证码错误");
			}
			Map<String, String> c = find(customers, "mobile", mobile);
			if (c == null) {
				c = addCustomer(id(), mobile, UUID.randomUUID().toString().replace("-", ""));
			}
			return ok(m("customerId", c.get("customerId"), "token", c.get("token")));
		}
		case "account/get-city-list":
			return list(rows(cat.cities, "cityId", "cityName"));
		case "account/get-version": {
			Map<String, String> v = new LinkedHashMap<>(cat.version);
			v.put("version", version);
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("version", v);
			return ok(data);
		}
		case "account/get-address-list":
			return list(rows(reversed(select(select(addresses, "customerId", cid), "cityId", f(form, "cityId"))),
					"addressId", "addressPoi", "addressDetail", "latitude", "longitude"));
		case "account/add-address": {
			if (find(customers, "customerId", cid) == null) {
				return fail("用户不存在");
			}
			Map<String, String> city = find(cat.cities, "cityId", f(form, "cityId"));
			if (city == null || !inside(city, f(form, "latitude"), f(form, "longitude"))) {
				return fail("该地址不在服务区");
			}
			Map<String, String> a = m("addressId", id(), "customerId", cid, "cityId", f(form, "cityId"));
			for (String k : new String[] { "addressPoi", "addressDetail", "latitude", "longitude" }) {
				a.put(k, f(form, k));
			}
			addresses.add(a);
			return ok(m("addressId", a.get("addressId")));
		}
		case "account/update-address": {
			Map<String, String> a = find(addresses, "addressId", f(form, "customerAddressId"));
			if (a == null || !a.get("customerId").equals(cid)) {
				return fail("地址不存在");
			}
			a.put("addressDetail", f(form, "addressDetail"));
			return ok(m("addressId", a.get("addressId")));
		}
		case "product/get-banner-list":
			return list(rows(select(cat.banners, "cityId", f(form, "cityId")), "bannerPic", "bannerUrl"));
		case "product/get-main-list":
		case "product/get-type-list": {
			boolean main = action.endsWith("main-list");
			List<Object> all = new ArrayList<>();
			for (Product p : cat.products) {
				if (p.cityId.equals(f(form, "cityId")) && (main ? !p.type.equals("vip") : p.type.equals(f(form, "productType")))) {
					Map<String, String> row = m("productId", p.id, "headPic", p.headPic, "productName", p.name, "productPrice", p.price,
							"productTitle", p.title, "timeCousume", p.timeConsume, "deviceName", p.deviceName);
					if (!main) {
						row.put("actCornerPic", p.actCornerPic == null ? "" : p.actCornerPic);
					}
					all.add(row);
				}
			}
			Map<String, Object> data = new LinkedHashMap<>();
			if (!main) {
				data.put("totalNum", all.size());
			}
			data.put("dataList", page(all, form));
			return ok(data);
		}
		case "product/get-product-detail": {
			Product p = product(f(form, "productId"));
			if (p == null) {
				return fail("项目不存在");
			}
			return ok(m("productName", p.name, "productPrice", p.price, "productTitle", p.title, "headPic", p.headPic,
					"timeConsume", p.timeConsume, "deviceName", p.deviceName, "deviceDes", p.deviceDes, "devicePic", p.devicePic,
					"sloveProblem", p.sloveProblem, "fitPeople", p.fitPeople, "attention", p.attention));
		}
		case "product/get-product-process": {
			Product p = product(f(form, "productId"));
			if (p == null) {
				return fail("项目不存在");
			}
			return list(new ArrayList<Object>(cat.steps.get(p.type)));
		}
		case "order/get-schedule": {
			List<Object> days = new ArrayList<>();
			LocalDate today = LocalDate.now();
			int hour = LocalTime.now().getHour();
			for (int i = 0; i < 5; i++) {
				LocalDate d = today.plusDays(i);
				int wd = d.getDayOfWeek().getValue();
				String date = d.format(DateTimeFormatter.ISO_LOCAL_DATE);
				List<Object> times = new ArrayList<>();
				for (int h = 9; h <= 19; h++) {
					String t = h + ":00";
					String status = held(f(form, "cityId"), date + " " + t) ? "1" : i == 0 && h <= hour ? "2" : "0";
					times.add(m("appointTime", t, "timeStatus", status));
				}
				String name = i == 0 ? "今天" : i == 1 ? "明天" : i == 2 ? "后天" : "周" + "一二三四五六日".charAt(wd - 1);
				Map<String, Object> day = new LinkedHashMap<>();
				day.put("commonName", name);
				day.put("weekDay", String.valueOf(wd));
				day.put("appointDate", date);
				day.put("appointTimes", times);
				days.add(day);
			}
			return list(days);
		}
		case "order/create-order": {
			Map<String, String> a = find(addresses, "addressId", f(form, "customerAddressId"));
			if (a == null || !a.get("customerId").equals(cid)) {
				return fail("预约地址不存在");
			}
			Product p = product(f(form, "productId"));
			if (p == null) {
				return fail("项目不存在");
			}
			if (held(f(form, "cityId"), f(form, "appointTime"))) {
				return fail("该时间已约满，请选择其他时间");
			}
			Map<String, String> coupon = null;
			if (!f(form, "customerCouponId").isEmpty()) {
				coupon = find(coupons, "couponId", f(form, "customerCouponId"));
				if (coupon == null || !coupon.get("customerId").equals(cid) || !coupon.get("used").equals("0")
						|| !fits(coupon, p.id)) {
					return fail("优惠券不可用");
				}
			}
			Map<String, String> pack = null;
			if (!f(form, "customerPackId").isEmpty()) {
				pack = find(custPacks, "customerPackId", f(form, "customerPackId"));
				if (pack == null || !pack.get("customerId").equals(cid) || !pack.get("productId").equals(p.id)
						|| Integer.parseInt(pack.get("unUseNum")) < 1) {
					return fail("套餐不可用");
				}
			}
			Map<String, String> o = order(cid, p, a, f(form, "mobile"), id());
			o.put("cityId", f(form, "cityId"));
			o.put("appointTime", f(form, "appointTime"));
			double pay = Double.parseDouble(p.price);
			if (coupon != null) {
				coupon.put("used", "1");
				o.put("couponId", coupon.get("couponId"));
				pay = Math.max(1, pay - Double.parseDouble(coupon.get("price")));
			}
			if (pack != null) {
				o.put("packId", pack.get("customerPackId"));
				pay = 0;
			}
			o.put("shouldPay", money(pay));
			orders.add(o);
			return ok(m("orderId", o.get("orderId")));
		}
		case "order/get-order-list":
			return list(page(rows(reversed(select(orders, "customerId", cid)), "orderId", "orderNum", "orderStatus", "productName",
					"productPrice", "extPay", "headPic", "timeConsume", "deviceName", "appointTime", "appointAddress", "customerMobile"), form));
		case "order/get-order-detail": {
			Map<String, String> o = find(orders, "orderId", f(form, "orderId"));
			if (o == null || !cid.isEmpty() && !o.get("customerId").equals(cid)) {
				return fail("订单不存在");
			}
			return ok(pick(o, "orderNum", "productId", "productName", "productPrice", "shouldPay", "headPic", "timeConsume",
					"deviceName", "appointTime", "appointAddress", "customerMobile"));
		}
		case "order/cancel-order": {
			Map<String, String> o = own(form, "un_pay");
			if (o == null) {
				return fail("订单不可取消");
			}
			o.put("orderStatus", "cancel");
			Map<String, String> coupon = find(coupons, "couponId", o.get("couponId"));
			if (coupon != null) {
				coupon.put("used", "0");
			}
			return ok(m());
		}
		case "order/set-order-finish": {
			Map<String, String> o = own(form, "service_finish");
			if (o == null) {
				return fail("订单不能确认完成");
			}
			o.put("orderStatus", "order_finish");
			return ok(m());
		}
		case "pay/get-pay-config": {
			boolean ext = f(form, "isExt").equals("1");
			Map<String, String> o = own(form, ext ? "un_ext_pay" : "un_pay");
			if (o == null) {
				return fail("订单不可支付");
			}
			return payConfig(f(form, "payType"), o.get("orderNum"), o.get("productName"), o.get(ext ? "extPay" : "shouldPay"));
		}
		case "pay/client-pay-success": {
			Map<String, String> o = find(orders, "orderId", f(form, "orderId"));
			if (o == null) {
				return fail("订单不存在");
			}
			if (o.get("orderStatus").equals("un_pay")) {
				o.put("orderStatus", "confirm_1");
			} else if (o.get("orderStatus").equals("un_ext_pay")) {
				o.put("orderStatus", "confirm_2");
			}
			return ok(m());
		}
		case "pay/use-pack-pay": {
			Map<String, String> o = own(form, "un_pay");
			Map<String, String> pack = o == null ? null : find(custPacks, "customerPackId", o.get("packId"));
			if (pack == null || Integer.parseInt(pack.get("unUseNum")) < 1) {
				return fail("套餐次数不足");
			}
			pack.put("unUseNum", String.valueOf(Integer.parseInt(pack.get("unUseNum")) - 1));
			o.put("orderStatus", "has_pay");
			return ok(m());
		}
		case "pay/req-refund": {
			Map<String, String> o = own(form, "has_pay");
			if (o == null) {
				return fail("订单不可退款");
			}
			o.put("orderStatus", "req_refund");
			return ok(m());
		}
		case "pack/get-pack-list":
			return list(page(rows(select(cat.packs, "cityId", f(form, "cityId")), "productPackId", "packTitle", "packName",
					"packPrice", "priceSingle", "times", "headPic", "productName"), form));
		case "pack/create-order-pack": {
			Map<String, String> p = find(cat.packs, "productPackId", f(form, "packageId"));
			if (p == null || find(customers, "customerId", cid) == null) {
				return fail("套餐不存在");
			}
			String id = id();
			packOrders.add(m("orderPackId", id, "orderNum", "ML" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id,
					"customerId", cid, "packId", p.get("productPackId"), "paid", "0"));
			return ok(m("orderPackId", id));
		}
		case "pay/get-pay-config-pack": {
			Map<String, String> po = find(packOrders, "orderPackId", f(form, "orderPackId"));
			if (po == null || !po.get("customerId").equals(cid) || !po.get("paid").equals("0")) {
				return fail("订单不可支付");
			}
			Map<String, String> p = find(cat.packs, "productPackId", po.get("packId"));
			return payConfig(f(form, "payType"), po.get("orderNum"), p.get("packName"), p.get("packPrice"));
		}
		case "pay/plat-pay-success-pack": {
			Map<String, String> po = find(packOrders, "orderPackId", f(form, "orderPackId"));
			if (po == null || !po.get("customerId").equals(cid)) {
				return fail("订单不存在");
			}
			if (po.get("paid").equals("0")) {
				po.put("paid", "1");
				Map<String, String> p = find(cat.packs, "productPackId", po.get("packId"));
				custPacks.add(m("customerPackId", id(), "customerId", cid, "productId", p.get("productId"), "packName",
						p.get("packName"), "packPrice", p.get("packPrice"), "allNum", p.get("times"), "unUseNum", p.get("times")));
			}
			return ok(m());
		}
		case "pack/get-customer-pack-list":
			return list(rows(select(custPacks, "customerId", cid), "customerPackId", "packName", "packPrice", "unUseNum", "allNum",
					"productId"));
		case "pack/get-pack-unuse-count": {
			for (Map<String, String> p : select(select(custPacks, "customerId", cid), "productId", f(form, "productId"))) {
				if (Integer.parseInt(p.get("unUseNum")) > 0) {
					return ok(pick(p, "customerPackId", "unUseNum"));
				}
			}
			return ok(m("customerPackId", "", "unUseNum", "0"));
		}
		case "coupon/get-coupon-list": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> c : select(select(coupons, "customerId", cid), "used", "0")) {
				if (f(form, "productId").isEmpty() || fits(c, f(form, "productId"))) {
					list.add(c);
				}
			}
			return list(rows(list, "couponId", "couponName", "couponDes", "price", "endTime", "defaultColor"));
		}
		case "operate/feedback": {
			if (f(form, "content").trim().isEmpty()) {
				return fail("反馈内容不能为空");
			}
			feedback.add(m("customerId", cid, "content", f(form, "content")));
			return ok(m());
		}
		default:
			return fail("接口不存在");
		}
	}

	private Map<String, String> addCustomer(String id, String mobile, String token) {
		Map<String, String> c = m("customerId", id, "mobile", mobile, "token", token);
		customers.add(c);
		for (Map<String, String> w : cat.coupons) {
			Map<String, String> k = new LinkedHashMap<>(w);
			k.put("couponId", id());
			k.put("customerId", id);
			k.put("used", "0");
			coupons.add(k);
		}
		return c;
	}

	private Map<String, String> order(String cid, Product p, Map<String, String> a, String mobile, String id) {
		return m("orderId", id, "orderNum", "ML" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id,
				"customerId", cid, "cityId", p.cityId, "productId", p.id, "orderStatus", "un_pay", "productName", p.name,
				"productPrice", p.price, "shouldPay", p.price, "extPay", "0", "headPic", p.headPic, "timeConsume", p.timeConsume,
				"deviceName", p.deviceName, "appointAddress", a.get("addressPoi") + a.get("addressDetail"),
				"customerMobile", mobile, "couponId", "", "packId", "");
	}

	/** The customer's order named in the form, when it is in the given status. */
	private Map<String, String> own(Map<String, String> form, String status) {
		Map<String, String> o = find(orders, "orderId", f(form, "orderId"));
		return o != null && o.get("customerId").equals(f(form, "customerId")) && o.get("orderStatus").equals(status) ? o : null;
	}

	/** True where an open order in the city holds that appointment time. */
	private boolean held(String cityId, String time) {
		for (Map<String, String> o : orders) {
			if (o.get("cityId").equals(cityId) && o.get("appointTime").equals(time)
					&& OPEN.contains(o.get("orderStatus"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean fits(Map<String, String> coupon, String productId) {
		return coupon.get("productId").isEmpty() || coupon.get("productId").equals(productId);
	}

	private static boolean inside(Map<String, String> city, String lat, String lng) {
		try {
			double la = Double.parseDouble(lat), ln = Double.parseDouble(lng);
			return la >= Double.parseDouble(city.get("minLat")) && la <= Double.parseDouble(city.get("maxLat"))
					&& ln >= Double.parseDouble(city.get("minLng")) && ln <= Double.parseDouble(city.get("maxLng"));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** A product by its id, or by the id of a pack for it. */
	private Product product(String id) {
		Map<String, String> pack = find(cat.packs, "productPackId", id);
		if (pack != null) {
			id = pack.get("productId");
		}
		for (Product p : cat.products) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private String payConfig(String payType, String num, String subject, String amount) {
		if (payType.equals("1")) {
			String s = "partner=\"2088000000000000\"&seller_id=\"pay@salon-app.example\"&out_trade_no=\"" + num
					+ "\"&subject=\"" + subject + "\"&total_fee=\"" + amount
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
			// The MD5 is taken over the order string alone with no merchant key mixed in, unlike
			// Alipay's MD5 signing, which appends the merchant's key before hashing.
			return ok(m("configString", s + "&sign=\"" + md5(s) + "\"&sign_type=\"MD5\""));
		}
		Map<String, String> w = m("appid", "wx00000000standin", "partnerid", "1900000000", "prepayid", "wx" + num,
				"noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		// The sign is a lowercase MD5 of the five values run together, not WeChat Pay's signature
		// over sorted key=value pairs with a merchant key, so WeChat would not accept it.
		w.put("sign", md5(w.get("appid") + w.get("partnerid") + w.get("prepayid") + w.get("noncestr") + w.get("timestamp")));
		return ok(w);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private String id() {
		return String.valueOf(next++);
	}

	private static String f(Map<String, String> form, String key) {
		String v = form.get(key);
		return v == null ? "" : v;
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		List<Map<String, String>> r = select(list, key, value);
		return r.isEmpty() ? null : r.get(0);
	}

	private static List<Map<String, String>> select(List<Map<String, String>> list, String key, String value) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> m : list) {
			if (m.get(key).equals(value)) {
				r.add(m);
			}
		}
		return r;
	}

	private static List<Map<String, String>> reversed(List<Map<String, String>> list) {
		Collections.reverse(list);
		return list;
	}

	private static List<Object> rows(List<Map<String, String>> list, String... keys) {
		List<Object> r = new ArrayList<>();
		for (Map<String, String> m : list) {
			r.add(pick(m, keys));
		}
		return r;
	}

	private static List<Object> page(List<Object> all, Map<String, String> form) {
		int p;
		try {
			p = Math.max(1, Integer.parseInt(f(form, "pageNum")));
		} catch (NumberFormatException e) {
			p = 1;
		}
		return new ArrayList<>(all.subList(Math.min(all.size(), (p - 1) * 10), Math.min(all.size(), p * 10)));
	}

	private static Map<String, String> m(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> pick(Map<String, String> src, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys) {
			m.put(k, src.get(k));
		}
		return m;
	}

	private String list(List<Object> list) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("dataList", list);
		return ok(data);
	}

	private String ok(Object data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("resCode", "100");
		r.put("resMsg", "成功");
		r.put("data", data);
		return gson.toJson(r);
	}

	private String fail(String msg) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("resCode", "777");
		r.put("resMsg", msg);
		return gson.toJson(r);
	}
}
