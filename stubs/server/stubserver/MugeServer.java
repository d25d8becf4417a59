// Stand-in for the app's server (stubs/, not the real one): a JDK HttpServer on 127.0.0.1:80, and with TLS on 443, that keeps users, invites, messages and orders in memory; staff data comes from seed.txt beside it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;


/**
 * Start: from the project root, {@code java -Djdk.net.hosts.file=stubs/hosts stubs/server/stubserver/MugeServer.java}.
 * Tests: {@link #ensureRunning()}, {@link #lastSmsCode(String)}, {@link #setVersion(String, int, String, int)}.
 */
public class MugeServer implements HttpHandler {
	static final Charset UTF8 = StandardCharsets.UTF_8;
	static final String IMG = "http://m.service.example/img/", FILES = "http://m.service.example/files/";
	/** API calls that answer without a login; every other one needs a known accessToken, else HTTP 403. */
	static final Set<String> OPEN = Set.of("login", "sendSmsVerifyCode", "verifySmsCode", "register", "resetPassword",
			"appVersionInfo", "activityList", "sharedBoxList", "commentList", "cityList", "sharedBoxDetail", "shopList", "uploadFile");
	static final int PAGE_SIZE = 10;
	static MugeServer running;

	/** Seed kinds (city, shop, goods, card, cardRecord, drink, activity, user, version, page, config, lyric) and live tables alike. */
	final Map<String, List<Rec>> db = new ConcurrentHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();
	final Set<String> verified = new HashSet<>();
	final Map<Integer, byte[]> pngs = new HashMap<>();
	final Random random = new Random();
	final Path files;
	int nextId = 1000;

	MugeServer(Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, UTF8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			Rec r = new Rec();
			for (int i = 1; i < parts.length; i++) {
				int e = parts[i].indexOf('=');
				String v = parts[i].substring(e + 1).trim();
				r.put(parts[i].substring(0, e).trim(), v.matches("-?([1-9]\\d{0,8}|0)") ? (Object) Integer.valueOf(v) : v);
			}
			t(parts[0].trim()).add(r);
		}
		files = Files.createTempDirectory("mugeserver");
	}

	// ---- start ----

	static MugeServer start() throws IOException {
		Path seed = seedPath();
		MugeServer s = new MugeServer(seed);
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		tls.setHttpsConfigurator(new HttpsConfigurator(tls(seed.resolveSibling("stub.p12"))));
		for (HttpServer h : new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), tls }) {
			h.createContext("/", s);
			h.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "muge-server");
				t.setDaemon(true);
				return t;
			}));
			h.start();
		}
		System.out.println("MugeServer on http://127.0.0.1:80 and https://127.0.0.1:443 (seed " + seed.toAbsolutePath() + ", uploads in " + s.files + ")");
		return s;
	}

	/** TLS with the self-signed certificate in stub.p12 (password stubpass) for the app's hosts; the app's JVM trusts it through -Djavax.net.ssl.trustStore. */
	static SSLContext tls(Path keyStore) throws IOException {
		try (InputStream in = Files.newInputStream(keyStore)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, "stubpass".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "stubpass".toCharArray());
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			// Sets up the JDK's TLS classes now: under Robolectric, Conscrypt later comes first among the
			// providers, and the JDK's named curves can't be set up through it.
			c.createSSLEngine();
			return c;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static Path seedPath() {
		if (System.getProperty("muge.seed") != null) return Paths.get(System.getProperty("muge.seed"));
		for (String c : new String[] { "stubs/server/stubserver/seed.txt", "seed.txt" })
			if (Files.exists(Paths.get(c))) return Paths.get(c);
		throw new IllegalStateException("seed.txt not found: start from the project root or set -Dmuge.seed=PATH");
	}

	/** Starts the server once per JVM; does nothing when 127.0.0.1:80 already answers (e.g. a server started by hand). */
	public static synchronized void ensureRunning() {
		if (running != null) return;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return;
		} catch (IOException e) {
			// nothing listens yet
		}
		try {
			running = start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		running = start();
	}

	/** The last SMS code "sent" to this mobile (any type), or null. */
	public static String lastSmsCode(String mobile) {
		String c = admin("sms", "mobile=" + enc(mobile));
		return c == null || c.isEmpty() ? null : c;
	}

	/** Sets the version info that appVersionInfo answers (the app itself has version code 1). */
	public static void setVersion(String latestVersion, int latestVersionCode, String requiredMinVersion, int requiredMinVersionCode) {
		admin("version", "latestVersion=" + enc(latestVersion) + "&latestVersionCode=" + latestVersionCode
				+ "&requiredMinVersion=" + enc(requiredMinVersion) + "&requiredMinVersionCode=" + requiredMinVersionCode);
	}

	/** In-process when this class loader runs the server, else through GET /admin/... of the running one. */
	static String admin(String what, String query) {
		if (running != null) return running.admin(what, form(query));
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.server.example/admin/" + what + "?" + query).openConnection();
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), UTF8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized String admin(String what, Rec q) {
		if (what.equals("sms")) return lastSms.getOrDefault(q.s("mobile"), "");
		if (!what.equals("version")) return null;
		Rec v = t("version").get(0);
		for (String k : new ArrayList<>(v.keySet()))
			if (q.containsKey(k)) v.put(k, k.endsWith("Code") ? (Object) q.i(k) : q.s(k));
		return json(v);
	}

	/** GET /api/lyric?title=..&artist=..: the song's .lrc text, the lines of its seed lyric records in order; null (404) for an unknown song. */
	synchronized byte[] lyric(Rec q) {
		StringBuilder b = new StringBuilder();
		for (Rec r : t("lyric"))
			if (r.s("title").equals(q.s("title")) && (!q.has("artist") || r.s("artist").equals(q.s("artist"))))
				b.append(r.s("line")).append('\n');
		return b.length() == 0 ? null : b.toString().getBytes(UTF8);
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			Rec page = find("page", "path", path);
			Rec act = find("activity", "url", "http://app.example" + path);
			if (path.equals("/api/lyric")) {
				byte[] lrc = lyric(form(x.getRequestURI().getRawQuery()));
				send(x, lrc == null ? 404 : 200, "text/plain; charset=utf-8", lrc == null ? "no lyric".getBytes(UTF8) : lrc);
			} else if (path.startsWith("/api/")) {
				api(x, path.substring(5), body);
			} else if (path.startsWith("/admin/")) {
				String r = admin(path.substring(7), form(x.getRequestURI().getRawQuery()));
				send(x, r == null ? 404 : 200, "text/plain; charset=utf-8", String.valueOf(r).getBytes(UTF8));
			} else if (path.matches("/files/\\d+\\.\\w+") && Files.exists(files.resolve(path.substring(7)))) {
				send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(files.resolve(path.substring(7))));
			} else if (page != null) {
				String text = page.s("text");
				if (path.equals("/m/index")) synchronized (this) {
					Integer uid = tokens.get(form(x.getRequestURI().getRawQuery()).s("accessToken"));
					text += uid == null ? " 未登录。" : " 当前账号：" + user(uid).s("nickname") + "。";
				}
				send(x, 200, "text/html; charset=utf-8", html(page.s("title"), text));
			} else if (act != null) {
				send(x, 200, "text/html; charset=utf-8", html(act.s("title"), act.s("content")));
			} else if (path.startsWith("/download/")) {
				send(x, 200, "application/vnd.android.package-archive",
						("Stand-in download of version " + t("version").get(0).s("latestVersion")).getBytes(UTF8));
			} else if (path.startsWith("/img/") || path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)")) {
				send(x, 200, "image/png", png(path));
			} else {
				send(x, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
		}
	}

	void api(HttpExchange x, String name, byte[] body) throws IOException {
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Rec f = ct.startsWith("multipart/") ? multipart(ct, body) : form(new String(body, UTF8));
		String tok = x.getRequestHeaders().getFirst("accessToken");
		Rec env;
		int code = 200;
		synchronized (this) {
			Integer uid = tok == null ? null : tokens.get(tok);
			try {
				if (uid == null && !OPEN.contains(name)) throw new NoLogin();
				Object r = call(name, f, uid == null ? null : user(uid), tok);
				env = o("status", true, "message", "操作成功");
				if (r instanceof Paged) env.p("result", ((Paged) r).list, "page", ((Paged) r).page);
				else env.p("result", r);
			} catch (Fail e) {
				env = o("status", false, "message", e.getMessage());
				if (e.result != null) env.put("result", e.result);
			} catch (NoLogin e) {
				code = 403;
				env = o("status", false, "message", "登录已失效，请重新登录");
			}
		}
		if (f.get("file") instanceof byte[]) f.put("file", ((byte[]) f.get("file")).length + " bytes");
		System.out.println("api/" + name + " " + f + " -> " + (code == 403 ? "403" : env.get("status") + " " + env.get("message")));
		send(x, code, "application/json; charset=utf-8", json(env).getBytes(UTF8));
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
		if (!head && b.length > 0) try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
		x.close();
	}

	// ---- the API ----

	Object call(String n, Rec f, Rec me, String tok) throws IOException {
		int my = me == null ? 0 : me.i("id");
		switch (n) {
		case "sendSmsVerifyCode": {
			String m = f.s("mobile");
			int type = f.i("type");
			if (!m.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
			if (type == 0 && find("user", "mobile", m) != null) throw new Fail("该手机号已注册");
			if (type == 1 && find("user", "mobile", m) == null) throw new Fail("该手机号未注册");
			String code = String.format("%04d", random.nextInt(10000));
			sms.put(type + ":" + m, code);
			lastSms.put(m, code);
			System.out.println("SMS to " + m + " (type " + type + "): " + code);
			return o();
		}
		case "verifySmsCode":
			checkSms(f.s("mobile"), f.s("code"), f.i("type"));
			if (f.i("type") == 0) verified.add(f.s("mobile"));
			return o();
		case "register": {
			String m = f.s("mobile");
			if (find("user", "mobile", m) != null) throw new Fail("该手机号已注册");
			if (!verified.remove(m)) throw new Fail("请先验证手机号");
			sms.remove("0:" + m);
			Rec cfg = t("config").get(0);
			Rec u = add("user", o("mobile", m, "nickname", f.s("nickname"), "sex", f.s("sex"), "password", f.s("password"),
					"level", cfg.i("register_level"), "level_value", 0, "score", 0, "is_admin", 0, "vip", 0, "msg_notice", 1, "push", 1,
					"mobile_info", f.s("mobile_info")));
			score(u, "注册奖励", cfg.i("register_score"));
			if (!t("activity").isEmpty()) note(u.i("id"), 4, 0, t("activity").get(0).s("url"), null, "欢迎加入！看看最新的活动吧");
			return o("access_token", token(u));
		}
		case "login": {
			Rec u = find("user", "mobile", f.s("mobile"));
			if (u == null) throw new Fail("该手机号未注册");
			if (!u.s("password").equalsIgnoreCase(f.s("password"))) throw new Fail("密码错误");
			u.put("mobile_info", f.s("mobile_info"));
			return o("accessToken", token(u), "userInfo", userJson(u, u));
		}
		case "resetPassword": {
			Rec u = find("user", "mobile", f.s("mobile"));
			if (u == null) throw new Fail("该手机号未注册");
			checkSms(f.s("mobile"), f.s("code"), 1);
			sms.remove("1:" + f.s("mobile"));
			u.put("password", f.s("password"));
			return o();
		}
		case "logout":
			tokens.remove(tok);
			return o();
		case "appVersionInfo":
			return pick(t("version").get(0), "latestVersion", "requiredMinVersion", "latestVersionCode", "requiredMinVersionCode", "downloadUrl");
		case "recommendUserList": {
			List<Rec> l = where("user", u -> u.i("id") != my);
			l.sort((a, b) -> fans(b.i("id")) - fans(a.i("id")));
			List<Rec> r = new ArrayList<>();
			for (Rec u : l.subList(0, Math.min(20, l.size()))) r.add(userJson(u, me));
			return r;
		}
		case "concern":
			for (String s : f.s("userIds").split(",")) {
				Rec u = s.trim().matches("\\d+") ? user(Integer.parseInt(s.trim())) : null;
				if (u == null || u.i("id") == my || follows(my, u.i("id"))) continue;
				add("follow", o("from", my, "to", u.i("id")));
				note(u.i("id"), 3, my, "", me, "关注了你");
			}
			return o();
		case "cancelConcern":
			t("follow").removeIf(r -> r.i("from") == my && r.i("to") == f.i("userId"));
			return o();
		case "feedback":
			if (!f.has("content")) throw new Fail("请输入反馈内容");
			add("feedback", o("user", my, "content", f.s("content"), "time", now()));
			return o();
		case "UserSetting":
			return o("msg_notice", me.i("msg_notice"), "push", me.i("push"));
		case "updateUserSetting":
			for (String k : new String[] { "msg_notice", "push" })
				if (f.has(k)) me.put(k, f.s(k).equals("true") || f.s(k).equals("1") ? 1 : 0);
			return o();
		case "comment": {
			if (!f.has("content")) throw new Fail("请输入评论内容");
			if (!f.has("related_id")) {
				add("songComment", o("user", my, "songID", f.i("songID"), "content", f.s("content"), "time", now()));
				return o();
			}
			Rec b = need("invite", f.i("related_id"), "约唱不存在");
			add("comment", o("type", f.i("type"), "related_id", b.i("id"), "user", my, "content", f.s("content"), "time", now()));
			if (b.i("user") != my) note(b.i("user"), 1, b.i("id"), "", me, "评论了你的约唱：" + f.s("content"));
			return o();
		}
		case "getWine": {
			Rec d = find("drink", "id", f.i("storage_id"));
			if (d == null || !d.s("phone").equals(me.s("mobile"))) throw new Fail("存酒不存在");
			if (d.i("status") != 0) throw new Fail(d.i("status") == 2 ? "存酒已过期" : "存酒已提取");
			Rec shop = need("shop", f.i("shop_id"), "请选择KTV");
			d.p("status", 1, "get_time", System.currentTimeMillis(), "shop_id", shop.i("id"), "shop_name", shop.s("name"),
					"box_num", f.s("box_num"), "remark", f.s("remark"));
			return o();
		}
		case "sharedBoxApplyList": {
			Rec b = mine(f.i("publishId"), my);
			List<Rec> r = new ArrayList<>();
			for (Rec a : newest(where("apply", a -> a.i("box") == b.i("id"))))
				r.add(o("apply_id", a.i("id"), "status", a.i("status"), "userInfo", userJson(user(a.i("user")), me)));
			return r;
		}
		case "confirmBoxApply": {
			Rec a = find("apply", "id", f.i("applyId"));
			if (a == null) throw new Fail("申请不存在");
			Rec b = mine(a.i("box"), my);
			if (a.i("status") != 0) throw new Fail("该申请已处理");
			boolean yes = f.s("isAccept").equals("true");
			a.put("status", yes ? 1 : -1);
			note(a.i("user"), 1, b.i("id"), "", me, yes ? "同意了你的约唱报名" : "拒绝了你的约唱报名");
			return o();
		}
		case "closeSharedBox": {
			Rec b = mine(f.i("id"), my);
			if (b.i("status") == 1) throw new Fail("约唱已关闭");
			b.p("status", 1, "close_reasons", f.s("close_reasons"));
			for (Rec a : where("apply", a -> a.i("box") == b.i("id") && a.i("status") >= 0))
				note(a.i("user"), 1, b.i("id"), "", me, "关闭了你报名的约唱：" + f.s("close_reasons"));
			return o();
		}
		case "bindCard": {
			checkSms(f.s("phone"), f.s("code"), 2);
			List<Rec> cards = where("card", c -> c.s("phone").equals(f.s("phone")));
			if (cards.isEmpty()) throw new Fail("该手机号没有会员卡");
			sms.remove("2:" + f.s("phone"));
			for (Rec c : cards) c.put("user", my);
			return o();
		}
		case "bookBox": {
			Rec shop = need("shop", f.i("shop_id"), "商家不存在");
			if (!md5(f.s("shop_id") + f.s("box_type") + f.s("start_time") + f.s("name") + f.s("phone")).equalsIgnoreCase(f.s("sign")))
				throw new Fail("签名错误");
			Rec r = add("order", o("user", my, "shopId", shop.i("id"), "shop_name", shop.s("name"), "start_time", parseTime(f.s("start_time")),
					"box_type", f.s("box_type"), "name", f.s("name"), "phone", f.s("phone"), "status", 0, "remark", f.s("remark")));
			return o("id", r.i("id"));
		}
		case "goodsExchange": {
			Rec g = need("goods", f.i("goods_id"), "商品不存在");
			if (me.i("score") < g.i("score")) throw new Fail("积分不足");
			score(me, "兑换" + g.s("name"), -g.i("score"));
			String code = String.format("%08d", random.nextInt(100000000));
			Rec e = add("exchange", o("user", my, "goods_id", g.i("id"), "goods_name", g.s("name"), "code", code,
					"code_url", IMG + "code" + code + ".png", "valid_date", System.currentTimeMillis(), "status", 0));
			return pick(e, "id", "code", "code_url");
		}
		case "cancelBookedBox": {
			Rec r = find("order", "id", f.i("book_id"));
			if (r == null || r.i("user") != my) throw new Fail("订单不存在");
			if (r.i("status") == -1) throw new Fail("订单已取消");
			r.put("status", -1);
			return o();
		}
		case "clearMyMessage":
			t("msg").removeIf(m -> m.i("owner") == my);
			return o();
		case "activityList":
			return list(t("activity"), "id", "title", "imgUrl", "url");
		case "myCardList":
			return list(where("card", c -> c.i("user") == my), "num", "money", "name", "logo_url");
		case "myWineStorageList":
			return list(where("drink", d -> d.s("phone").equals(me.s("mobile"))), "id", "status", "start_date", "end_date", "content",
					"shop_name", "box_num", "get_time", "remark");
		case "myCardRecordList": {
			Rec c = find("card", "num", f.s("card_num"));
			if (c == null || c.i("user") != my) throw new Fail("会员卡不存在");
			return list(where("cardRecord", r -> r.s("card_num").equals(c.s("num"))), "content", "price", "time");
		}
		case "goodsList":
			return list(t("goods"), "id", "name", "imgUrl", "score", "description", "value", "scope");
		case "getGoodsById":
			return pick(need("goods", f.i("id"), "商品不存在"), "id", "name", "imgUrl", "score", "description", "value", "scope");
		case "userScoreRecords":
			return list(newest(where("scoreRec", r -> r.i("user") == my)), "type", "score", "time");
		case "myMessageList": {
			List<Rec> r = new ArrayList<>();
			for (Rec m : newest(where("msg", m -> m.i("owner") == my))) {
				Rec from = user(m.i("from"));
				r.add(o("id", m.i("id"), "type", m.i("type"), "to_id", m.i("to_id"), "to_url", m.s("to_url"),
						"nickname", from == null ? "系统消息" : from.s("nickname"), "avatar", from == null ? IMG + "system.png" : avatar(from),
						"content", m.s("content"), "time", m.s("time")));
			}
			return page(r, f);
		}
		case "messageList": {
			int other = f.i("user_id");
			List<Rec> r = new ArrayList<>();
			for (Rec m : newest(where("talk", m -> m.i("from") == my && m.i("to") == other || m.i("from") == other && m.i("to") == my))) {
				Rec from = user(m.i("from"));
				r.add(o("id", m.i("id"), "type", 5, "to_id", m.i("from"), "to_url", "", "nickname", from.s("nickname"), "avatar", avatar(from),
						"content", m.s("content"), "time", m.s("time")));
			}
			return page(r, f);
		}
		case "sendMessage": {
			Rec to = user(f.i("to_id"));
			if (to == null) throw new Fail("用户不存在");
			if (to.i("id") == my) throw new Fail("不能给自己发私信");
			if (!f.has("content")) throw new Fail("请输入内容");
			add("talk", o("from", my, "to", to.i("id"), "content", f.s("content"), "time", now()));
			note(to.i("id"), 5, my, "", me, f.s("content"));
			return o();
		}
		case "myGoodsRecordsList":
			return list(newest(where("exchange", e -> e.i("user") == my)), "id", "goods_name", "goods_id", "valid_date", "status", "code", "code_url");
		case "shopDetail4book": {
			Rec s = need("shop", f.i("shopId"), "商家不存在");
			return pick(s, "id", "name", "address", "tel", "map_pos", "description1", "description2", "description3")
					.p("imgUrls", Arrays.asList(s.s("photos").split(",")));
		}
		case "uploadFile": {
			if (!(f.get("file") instanceof byte[]) || ((byte[]) f.get("file")).length == 0) throw new Fail("请选择文件");
			Rec up = add("upload", o("user", my, "type", f.i("type")));
			String name = up.i("id") + (f.s("file.filename").toLowerCase().endsWith(".png") ? ".png" : ".jpg");
			Files.write(files.resolve(name), (byte[]) f.get("file"));
			up.put("url", FILES + name);
			if (me != null && f.i("type") == 1) me.put("avatar", up.s("url"));
			return pick(up, "id", "url");
		}
		case "userInfo": {
			Rec u = f.has("user_id") ? user(f.i("user_id")) : me;
			if (u == null) throw new Fail("用户不存在");
			return userJson(u, me);
		}
		case "updateUserInfo":
			for (String k : new String[] { "nickname", "sex", "birthday", "company", "signature", "area" })
				if (f.containsKey(k)) me.put(k, f.s(k));
			return o();
		case "shareBox": {
			Rec shop = need("shop", f.i("shop_id"), "请选择约唱地址");
			if (!md5(f.s("shop_id") + f.s("start_time") + f.s("pay_type") + f.s("target")).equalsIgnoreCase(f.s("sign")))
				throw new Fail("签名错误");
			for (Rec b : where("invite", b -> b.i("user") == my))
				if (status(b) == 0) throw new Fail("你还有一个进行中的约唱，请先处理它", o("id", b.i("id")));
			Rec b = add("invite", o("user", my, "shop_id", shop.i("id"), "start_time", f.s("start_time"), "start_ms", parseTime(f.s("start_time")),
					"pay_type", f.s("pay_type"), "target", f.s("target"), "image_ids", f.s("image_ids"), "comment", f.s("comment"), "status", 0));
			return o("id", b.i("id"));
		}
		case "sharedBoxList": {
			long before = f.has("start_date") ? parseTime(f.s("start_date")) + 86400000L : Long.MAX_VALUE;
			List<Rec> r = new ArrayList<>();
			for (Rec b : newest(t("invite"))) {
				Rec shop = find("shop", "id", b.i("shop_id")), u = user(b.i("user"));
				if (status(b) != 0 || b.l("start_ms") >= before || f.has("city") && !shop.s("city").equals(f.s("city"))
						|| f.has("send_sex") && !u.s("sex").equals(f.s("send_sex"))
						|| f.has("require_sex") && !b.s("target").equals(f.s("require_sex")) && !b.s("target").equals("不限"))
					continue;
				r.add(pinbao(b, me, 0));
			}
			return page(r, f);
		}
		case "sharedBoxListByUser": {
			int uid = f.has("userId") ? f.i("userId") : my;
			List<Rec> r = new ArrayList<>();
			if (f.i("type") == 0) for (Rec b : newest(where("invite", b -> b.i("user") == uid)))
				r.add(pinbao(b, me, status(b)));
			else for (Rec a : newest(where("apply", a -> a.i("user") == uid)))
				r.add(pinbao(find("invite", "id", a.i("box")), me, a.i("status")));
			return page(r, f);
		}
		case "applySharedBox": {
			Rec b = need("invite", f.i("publishId"), "约唱不存在");
			if (b.i("user") == my) throw new Fail("不能报名自己发起的约唱");
			if (status(b) != 0) throw new Fail(status(b) == 1 ? "约唱已关闭" : "约唱已过期");
			if (b.s("target").matches("[男女]") && !b.s("target").equals(me.s("sex"))) throw new Fail("该约唱仅限" + b.s("target") + "生报名");
			Rec a = find2("apply", "box", b.i("id"), "user", my);
			if (a != null && a.i("status") >= 0) throw new Fail("你已报名该约唱");
			if (a != null) a.put("status", 0);
			else add("apply", o("box", b.i("id"), "user", my, "status", 0, "time", now()));
			note(b.i("user"), 2, b.i("id"), "", me, "报名了你的约唱");
			return o();
		}
		case "commentList": {
			List<Rec> r = new ArrayList<>();
			for (Rec c : newest(where("comment", c -> c.i("type") == f.i("type") && c.i("related_id") == f.i("related_id")))) {
				Rec u = user(c.i("user"));
				r.add(o("user_id", u.i("id"), "headUrl", avatar(u), "nickname", u.s("nickname"), "time", c.s("time"),
						"content", c.s("content"), "replyContent", ""));
			}
			return page(r, f);
		}
		case "cityList": {
			List<String> r = new ArrayList<>();
			for (Rec c : t("city")) r.add(c.s("name"));
			return r;
		}
		case "sharedBoxDetail": {
			Rec b = need("invite", f.i("id"), "约唱不存在"), shop = find("shop", "id", b.i("shop_id"));
			if (me != null && b.i("user") != my && find2("look", "box", b.i("id"), "user", my) == null)
				add("look", o("box", b.i("id"), "user", my, "time", now()));
			List<Rec> looks = new ArrayList<>();
			for (Rec l : newest(where("look", l -> l.i("box") == b.i("id")))) looks.add(o("user_id", l.i("user"), "avatar", avatar(user(l.i("user")))));
			Rec a = find2("apply", "box", b.i("id"), "user", my);
			Rec r = o("id", b.i("id"), "shop_name", shop.s("name"), "address", shop.s("address"), "map_pos", shop.s("map_pos"), "mobile", shop.s("tel"),
					"comment", b.s("comment"), "pay_type", b.s("pay_type"), "start_time", b.s("start_time"), "target", b.s("target"),
					"status", status(b), "userInfo", userJson(user(b.i("user")), me), "image_ids", String.join(",", images(b)),
					"statInfo", o("apply_count", count("apply", b), "comment_count", count("comment", b)), "look_list", looks);
			if (a != null) r.put("applyStatus", a.i("status"));
			return r;
		}
		case "sharedBoxDetailLookUsers": {
			List<Rec> r = new ArrayList<>();
			for (Rec l : newest(where("look", l -> l.i("box") == f.i("share_box_id")))) r.add(userJson(user(l.i("user")), me));
			return r;
		}
		case "shopList":
			return list(where("shop", s -> !f.has("city") || s.s("city").equals(f.s("city"))), "id", "name", "address", "icon", "map_pos");
		case "myBookBoxList":
			return page(list(newest(where("order", r -> r.i("user") == my)), "id", "shopId", "shop_name", "start_time", "box_type", "name",
					"phone", "status", "remark"), f);
		case "myConcernList":
		case "concernMeList": {
			boolean mineOut = n.equals("myConcernList");
			List<Rec> r = new ArrayList<>();
			for (Rec fo : newest(where("follow", fo -> fo.i(mineOut ? "from" : "to") == my))) r.add(userJson(user(fo.i(mineOut ? "to" : "from")), me));
			return r;
		}
		default:
			throw new Fail("接口不存在：" + n);
		}
	}

	// ---- rules and views ----

	String token(Rec u) {
		String t = md5(u.s("mobile") + System.nanoTime() + random.nextLong());
		tokens.put(t, u.i("id"));
		return t;
	}

	void checkSms(String mobile, String code, int type) {
		if (code.isEmpty() || !code.equals(sms.get(type + ":" + mobile))) throw new Fail("验证码错误");
	}

	void score(Rec u, String what, int delta) {
		u.put("score", u.i("score") + delta);
		add("scoreRec", o("user", u.i("id"), "type", what, "score", delta, "time", now()));
	}

	/** A message in owner's message center; type 1 opens invite toId, 2 its applies, 3 user toId's page, 4 toUrl, 5 a reply to user toId. */
	void note(int owner, int type, int toId, String toUrl, Rec from, String content) {
		add("msg", o("owner", owner, "type", type, "to_id", toId, "to_url", toUrl, "from", from == null ? 0 : from.i("id"), "content", content, "time", now()));
	}

	Rec mine(int inviteId, int my) {
		Rec b = need("invite", inviteId, "约唱不存在");
		if (b.i("user") != my) throw new Fail("这不是你发起的约唱");
		return b;
	}

	/** 0 open, 1 closed, 2 past its start time. */
	static int status(Rec b) {
		return b.i("status") == 0 && b.l("start_ms") < System.currentTimeMillis() ? 2 : b.i("status");
	}

	int count(String kind, Rec b) {
		return where(kind, r -> r.i(kind.equals("apply") ? "box" : "related_id") == b.i("id")).size();
	}

	List<String> images(Rec b) {
		List<String> r = new ArrayList<>();
		for (String id : b.s("image_ids").split(",")) {
			Rec up = id.trim().matches("\\d+") ? find("upload", "id", id.trim()) : null;
			if (up != null) r.add(up.s("url"));
		}
		return r;
	}

	/** The publisher's phone goes only to the publisher and to an applicant who was accepted (apply status 1). */
	Rec pinbao(Rec b, Rec viewer, int status) {
		Rec shop = find("shop", "id", b.i("shop_id")), u = user(b.i("user"));
		Rec a = viewer == null ? null : find2("apply", "box", b.i("id"), "user", viewer.i("id"));
		boolean sees = viewer != null && viewer.i("id") == u.i("id") || a != null && a.i("status") == 1;
		return o("id", b.i("id"), "status", status, "userInfo", userJson(u, viewer), "address", shop.s("name"), "time", b.s("start_time"),
				"payType", b.s("pay_type"), "target", b.s("target"), "content", b.s("comment"), "map_pos", shop.s("map_pos"), "mobile", sees ? u.s("mobile") : "",
				"lookCount", where("look", l -> l.i("box") == b.i("id")).size(), "joinCount", count("apply", b), "commendCount", count("comment", b),
				"imgUrl", images(b));
	}

	Rec user(int id) {
		return find("user", "id", id);
	}

	String avatar(Rec u) {
		return u.has("avatar") ? u.s("avatar") : IMG + "avatar" + u.i("id") + ".png";
	}

	boolean follows(int from, int to) {
		return find2("follow", "from", from, "to", to) != null;
	}

	int fans(int id) {
		return where("follow", r -> r.i("to") == id).size();
	}

	/** One view for every user entity of the app (LoginBackUserInfo, DarenUserInfo, AttentionUserInfo, PinbaoUserInfo, UserInfo). */
	Rec userJson(Rec u, Rec viewer) {
		int id = u.i("id");
		return o("id", id, "nickname", u.s("nickname"), "sex", u.s("sex"), "headUrl", avatar(u), "avatar", avatar(u), "level", u.i("level"),
				"level_value", u.i("level_value"), "mobile", u.s("mobile"), "score", u.i("score"), "is_admin", u.i("is_admin"),
				"vip", u.i("vip") == 1, "concernCount", where("follow", r -> r.i("from") == id).size(), "fansCount", fans(id),
				"follow", viewer != null && follows(viewer.i("id"), id), "area", u.s("area"), "birthday", u.s("birthday"),
				"company", u.s("company"), "signature", u.s("signature"));
	}

	Paged page(List<Rec> all, Rec f) {
		int p = Math.max(1, f.has("currentPage") ? f.i("currentPage") : 1), total = all.size();
		return new Paged(all.subList(Math.min((p - 1) * PAGE_SIZE, total), Math.min(p * PAGE_SIZE, total)),
				o("pageIndex", p, "totalPage", (total + PAGE_SIZE - 1) / PAGE_SIZE, "pageSize", PAGE_SIZE, "totalResult", total));
	}

	// ---- tables ----

	List<Rec> t(String kind) {
		return db.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	Rec find(String kind, String key, Object v) {
		for (Rec r : t(kind)) if (r.s(key).equals(String.valueOf(v))) return r;
		return null;
	}

	Rec find2(String kind, String k1, int v1, String k2, int v2) {
		for (Rec r : t(kind)) if (r.i(k1) == v1 && r.i(k2) == v2) return r;
		return null;
	}

	Rec need(String kind, int id, String message) {
		Rec r = find(kind, "id", id);
		if (r == null) throw new Fail(message);
		return r;
	}

	List<Rec> where(String kind, Predicate<Rec> p) {
		List<Rec> r = new ArrayList<>();
		for (Rec x : t(kind)) if (p.test(x)) r.add(x);
		return r;
	}

	Rec add(String kind, Rec r) {
		r.put("id", ++nextId);
		t(kind).add(r);
		return r;
	}

	static List<Rec> newest(List<Rec> l) {
		List<Rec> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	static Rec pick(Rec r, String... keys) {
		Rec o = new Rec();
		for (String k : keys) o.put(k, r.containsKey(k) ? r.get(k) : "");
		return o;
	}

	static List<Rec> list(List<Rec> l, String... keys) {
		List<Rec> r = new ArrayList<>();
		for (Rec x : l) r.add(pick(x, keys));
		return r;
	}

	// ---- small helpers: records, forms, JSON, MD5, time, PNG, HTML ----

	static class Rec extends LinkedHashMap<String, Object> {
		Rec p(Object... kv) {
			for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
			return this;
		}

		String s(String k) {
			Object v = get(k);
			return v == null ? "" : String.valueOf(v);
		}

		boolean has(String k) {
			return !s(k).isEmpty();
		}

		int i(String k) {
			if (get(k) instanceof Number) return ((Number) get(k)).intValue();
			try {
				return has(k) ? Integer.parseInt(s(k).trim()) : 0;
			} catch (NumberFormatException e) {
				throw new Fail("参数错误：" + k);
			}
		}

		long l(String k) {
			return get(k) instanceof Number ? ((Number) get(k)).longValue() : 0;
		}
	}

	static Rec o(Object... kv) {
		return new Rec().p(kv);
	}

	static class Fail extends RuntimeException {
		final Object result;

		Fail(String message) {
			this(message, null);
		}

		Fail(String message, Object result) {
			super(message);
			this.result = result;
		}
	}

	static class NoLogin extends RuntimeException {
	}

	static class Paged {
		final List<Rec> list;
		final Rec page;

		Paged(List<Rec> list, Rec page) {
			this.list = list;
			this.page = page;
		}
	}

	static Rec form(String s) {
		Rec r = new Rec();
		if (s != null) for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) r.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF8));
		}
		return r;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, UTF8);
	}

	/** multipart/form-data: text parts as strings, file parts as byte[] (and NAME.filename). */
	static Rec multipart(String ct, byte[] b) {
		Rec r = new Rec();
		byte[] d = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = indexOf(b, d, 0), next; i >= 0; i = next) {
			int hs = i + d.length + 2, he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
			next = he < 0 ? -1 : indexOf(b, d, he + 4);
			if (next < 0) break;
			String h = new String(b, hs, he - hs, UTF8), name = h.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			byte[] content = Arrays.copyOfRange(b, he + 4, next - 2);
			if (h.contains("filename=")) r.p(name, content, name + ".filename", h.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
			else r.put(name, new String(content, UTF8));
		}
		return r;
	}

	static int indexOf(byte[] b, byte[] p, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		json(sb, v);
		return sb.toString();
	}

	static void json(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
				json(sb, String.valueOf(e.getKey()));
				sb.append(':');
				json(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			for (Object x : (Collection<?>) v) {
				if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
				json(sb, x);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Reads the app's date texts ("2025-6-1 20:30", "2025-06-01  20:30", "2025-06-01") as local time. */
	static long parseTime(String s) {
		Matcher m = Pattern.compile("\\d{1,4}").matcher(s);
		int[] v = new int[5];
		int n = 0;
		while (n < 5 && m.find()) v[n++] = Integer.parseInt(m.group());
		if (n < 3) throw new Fail("时间格式不正确");
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(v[0], v[1] - 1, v[2], v[3], v[4]);
		return c.getTimeInMillis();
	}

	/** A small solid PNG whose colour follows the name, encoded here: no AWT in a JVM that also runs the app. */
	synchronized byte[] png(String name) throws IOException {
		int h = name.hashCode(), rgb = (0x80 | h & 0x7f) << 16 | (0x80 | h >> 8 & 0x7f) << 8 | 0x80 | h >> 16 & 0x7f;
		byte[] b = pngs.get(rgb);
		if (b == null) {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 96; y++) {
				raw.write(0);
				for (int x = 0; x < 96; x++) raw.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(96).putInt(96).put((byte) 8).put((byte) 2).array());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				raw.writeTo(d);
			}
			chunk(o, "IDAT", z.toByteArray());
			chunk(o, "IEND", new byte[0]);
			pngs.put(rgb, b = o.toByteArray());
		}
		return b;
	}

	static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF8));
		crc.update(data);
		DataOutputStream d = new DataOutputStream(o);
		d.writeInt(data.length);
		d.write(type.getBytes(UTF8));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	static byte[] html(String title, String text) {
		String t = title.replace("&", "&amp;").replace("<", "&lt;"), p = text.replace("&", "&amp;").replace("<", "&lt;");
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
				+ "</title></head><body><h1>" + t + "</h1><p>" + p + "</p></body></html>").getBytes(UTF8);
	}
}
