package stubs;

/*
 * Stand-in for the app's own server (API hosts, licence server, file hosts), which can't be had
 * here. A small HTTP server on 127.0.0.1: the app's HurlStack rewrites every request URL's scheme,
 * host and port to url() (SharedPreference "server"), so requests are told apart by path only.
 * Data lives in memory, loaded at start from stubs/server/seed.json (system property stub.seed
 * names another file) and changed as requests arrive. Pictures and QR codes are PNGs made here;
 * uploads (Base64 params) are stored and served back under url()/img/. Licence: login always
 * answers not activated and doreg always refuses.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

	private static final int[] PALETTE = {0x3FA9F5, 0xF5A623, 0x7ED321, 0xD0021B, 0x9013FE, 0x50E3C2, 0xF8E71C};
	/** list name → card type (tjmp type 1 → wxgr, 2 → wxq, 3 → qqgr, 4 → qqq) */
	private static final Map<String, String> CARD_TYPES = new HashMap<String, String>();
	static {
		CARD_TYPES.put("wxgr", "1");
		CARD_TYPES.put("wxq", "2");
		CARD_TYPES.put("qqgr", "3");
		CARD_TYPES.put("qqq", "4");
	}

	private final HttpServer http;
	private static final Gson GSON = new Gson();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private JsonObject seed;
	private int nextId = 1;
	private final long start = System.currentTimeMillis() / 1000;

	/** tables of rows, by name */
	private final Map<String, List<JsonObject>> t = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<String>> numberLists = new HashMap<String, List<String>>();
	private final Map<String, JsonObject> platforms = new HashMap<String, JsonObject>();
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private final Map<String, List<String>> saved = new HashMap<String, List<String>>();
	private final Set<String> devices = new HashSet<String>();
	private String platformQr;
	private volatile String guideStatus = "1";

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				serve(ex);
			} catch (Throwable e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.load();
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Paths of the requests served so far, in order. */
	public List<String> requests() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	/** Numbers the device cid has uploaded with savetel and not yet cleared with delnum. */
	public synchronized List<String> saved(String cid) {
		return new ArrayList<String>(saved.getOrDefault(cid, Collections.<String>emptyList()));
	}

	/** Copies of the rows a table holds now (e.g. "feedback"), for a test to see what a submit stored. */
	public synchronized List<JsonObject> rows(String table) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : t(table)) out.add(r.deepCopy());
		return out;
	}

	/** The status the splash guide (ydy) answers: "1" (default) shows the guide image, "0" none. */
	public void setGuideStatus(String status) {
		guideStatus = status;
	}

	// ---------------------------------------------------------------- seed data

	private void load() throws IOException {
		String f = System.getProperty("stub.seed", "stubs/server/seed.json");
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8)).getAsJsonObject();
		platformQr = qr(text("platformLink"));
		files.put("app.apk", apk());
		int i = 0;
		for (JsonElement c : seed.getAsJsonArray("categories")) add("cate", o("id", "" + ++i, "catename", c.getAsString()));
		i = 0;
		for (JsonElement c : seed.getAsJsonArray("provinces")) add("city", o("id", "" + ++i, "name", c.getAsString()));
		i = 0;
		for (JsonElement c : seed.getAsJsonArray("industries")) add("tradelist", o("id", "" + ++i, "catename", c.getAsString()));
		for (JsonElement c : seed.getAsJsonArray("ended")) add("endedlist", o("id", "" + ++i, "catename", c.getAsString()));
		i = 0;
		for (JsonElement c : seed.getAsJsonArray("countries")) {
			JsonObject row = c.getAsJsonObject().deepCopy();
			row.addProperty("id", "" + ++i);
			add("countries", row);
		}
		// articles: count per type
		int n = 0;
		for (JsonElement tp : seed.getAsJsonArray("articleTypes")) {
			String tid = "" + (t("types").size() + 1);
			add("types", o("id", tid, "typename", tp.getAsString(), "img", solid(n++), "sort", tid));
			for (JsonObject a : expand("articles")) {
				a.addProperty("cid", tid);
				a.addProperty("img", solid(n++));
				a.addProperty("xgid", url() + "/article/" + a.get("id").getAsString());
				add("articles", a);
			}
		}
		// one device's own articles and ads (我的文章), in the review states the server sets
		JsonObject mine = seed.getAsJsonObject("myArticles");
		for (JsonElement e : mine.getAsJsonArray("rows")) {
			JsonObject r = e.getAsJsonObject();
			boolean listed = str(r, "list").equals("biti");
			String id = "" + nextId++;
			add("ads", o("id", id, "type", listed ? "1" : "2", "userid", str(mine, "device"),
					"article", listed ? str(t("articles").get(0), "id") : null, "title", str(r, "title"), "img", solid(n++),
					"content", str(r, "content"), "state", str(r, "state"), "url", url() + "/share/" + id));
		}
		for (JsonObject a : expand("tuwen")) {
			a.addProperty("pic", solid(n++));
			a.addProperty("ewm", qr("http://weixin.qq.com/r/tuwen" + a.get("id").getAsString()));
			add("tuwen", a);
		}
		for (JsonObject a : expand("videos")) {
			a.addProperty("ewm", qr("http://weixin.qq.com/r/video" + a.get("id").getAsString()));
			add("videos", a);
		}
		for (JsonObject c : t("cate")) {
			for (JsonObject a : expand("courses")) {
				a.addProperty("cid", c.get("id").getAsString());
				a.addProperty("title", c.get("catename").getAsString() + "：" + a.get("title").getAsString());
				a.addProperty("image_url", solid(n++));
				a.addProperty("video_url", url() + "/video/" + a.get("id").getAsString() + ".mp4");
				add("courses", a);
			}
		}
		// cards: count per type, areas in turn, each with a QR code of its join link
		JsonObject links = seed.getAsJsonObject("cards").getAsJsonObject("types");
		JsonArray areas = seed.getAsJsonArray("areas");
		for (String type : links.keySet()) {
			i = 0;
			for (JsonObject a : expand("cards")) {
				String code = type + "x" + a.get("id").getAsString();
				a.addProperty("type", type);
				a.addProperty("area", areas.get(i++ % areas.size()).getAsString());
				a.addProperty("wx", type.compareTo("3") < 0 ? "zf_" + code : "" + (100000000 + code.hashCode() % 90000000 + 90000000));
				a.addProperty("ewm", qr(links.get(type).getAsString() + code));
				add("cards", a);
			}
		}
		// followed posts of the seed devices, newest first
		JsonObject posts = seed.getAsJsonObject("posts");
		JsonArray prow = posts.getAsJsonArray("rows");
		for (JsonElement d : posts.getAsJsonArray("devices")) {
			String cid = d.getAsJsonObject().get("cid").getAsString();
			devices.add(cid);
			String head = solid(n++);
			for (int k = 0; k < d.getAsJsonObject().get("count").getAsInt(); k++) {
				JsonObject r = prow.get(k % prow.size()).getAsJsonObject();
				JsonArray pics = new JsonArray();
				for (int m = 0; m < r.get("pics").getAsInt(); m++) pics.add(solid(n++));
				add("posts", o("id", "" + nextId++, "cid", cid, "friendhead", head, "title",
						r.get("title").getAsString() + (k >= prow.size() ? " (" + (k + 1) + ")" : ""),
						"sendtime", "" + (start - k * 3600L), "pics", pics));
			}
		}
		for (JsonElement e : seed.getAsJsonArray("pins")) {
			JsonObject pin = e.getAsJsonObject().deepCopy();
			pin.addProperty("id", "" + nextId++);
			pin.addProperty("cid", "seed");
			pin.addProperty("pic", solid(n++));
			pin.addProperty("end", start + pin.get("secs").getAsLong());
			add("pins", pin);
		}
		JsonObject lists = seed.getAsJsonObject("numberLists");
		for (String name : lists.keySet()) {
			JsonObject spec = lists.getAsJsonObject(name);
			Random rnd = new Random(name.hashCode());
			JsonArray pre = spec.getAsJsonArray("prefixes");
			List<String> nums = new ArrayList<String>();
			for (int k = 0; k < spec.get("count").getAsInt(); k++) {
				nums.add(pre.get(k % pre.size()).getAsString() + String.format("%08d", rnd.nextInt(100000000)));
			}
			numberLists.put(name, nums);
		}
	}

	/** Repeats the seed rows of a section up to its count; each copy gets a fresh id. */
	private List<JsonObject> expand(String section) {
		JsonObject spec = seed.getAsJsonObject(section);
		JsonArray rows = spec.getAsJsonArray("rows");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int k = 0; k < spec.get("count").getAsInt(); k++) {
			JsonObject r = rows.get(k % rows.size()).getAsJsonObject().deepCopy();
			String key = r.has("title") ? "title" : "tit";
			if (k >= rows.size()) r.addProperty(key, r.get(key).getAsString() + " " + (k / rows.size() + 1));
			r.addProperty("id", "" + nextId++);
			out.add(r);
		}
		return out;
	}

	private String text(String key) {
		return seed.getAsJsonObject("texts").get(key).getAsString();
	}

	// ---------------------------------------------------------------- http

	private static class Req {
		String path, name;
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final Map<String, String> body = new LinkedHashMap<String, String>();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		log.add(path);
		if (path.startsWith("/img/") || path.startsWith("/apk/")) {
			byte[] b = files.get(path.substring(5).replace(".png", ""));
			if (b == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, path.startsWith("/apk/") ? "application/vnd.android.package-archive"
						: (b[0] & 0xff) == 0xFF ? "image/jpeg" : "image/png", b);
			}
			return;
		}
		Req r = new Req();
		r.path = path;
		for (String[] kv : pairs(ex.getRequestURI().getRawQuery())) r.p.put(kv[0], kv[1]);
		for (String[] kv : pairs(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))) {
			r.body.put(kv[0], kv[1]);
			r.p.put(kv[0], kv[1]);
		}
		// /Home/Ios/<name>/key/value/key/value... ; other paths: the last segment
		String[] seg = path.split("/");
		int ios = java.util.Arrays.asList(seg).indexOf("Ios");
		if (ios >= 0 && ios + 1 < seg.length) {
			r.name = seg[ios + 1];
			for (int j = ios + 2; j + 1 < seg.length; j += 2) r.p.putIfAbsent(seg[j], decode(seg[j + 1]));
		} else {
			r.name = seg.length == 0 ? "" : seg[seg.length - 1];
		}
		if (path.startsWith("/article/") || path.startsWith("/share/")) {
			String html;
			synchronized (this) {
				html = page(path.startsWith("/share/"), r.name);
			}
			send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject res;
		synchronized (this) {
			res = handle(r);
		}
		send(ex, res == null ? 404 : 200, "application/json; charset=UTF-8",
				GSON.toJson(res == null ? refuse("未知接口 " + path) : res).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int k; (k = in.read(buf)) > 0; ) bos.write(buf, 0, k);
		return bos.toByteArray();
	}

	/** Form pairs of "a=%E5%BC%A0&b=1&" (empty pieces skipped), in order. */
	private static List<String[]> pairs(String s) {
		List<String[]> out = new ArrayList<String[]>();
		if (s == null) return out;
		for (String piece : s.split("&")) {
			if (piece.isEmpty()) continue;
			int eq = piece.indexOf('=');
			out.add(eq < 0 ? new String[]{decode(piece), ""} : new String[]{decode(piece.substring(0, eq)), decode(piece.substring(eq + 1))});
		}
		return out;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- answers

	private JsonObject handle(Req r) {
		Map<String, String> p = r.p;
		String cid = p.get("cid");
		long now = System.currentTimeMillis() / 1000;
		switch (r.name) {
		// licence: never activated
		case "login":
			devices.add(cid);
			return ok(o("status", "0", "info", text("unactivated")));
		case "doreg":
			return refuse(text("refusal"));
		case "version":
			if (!tokenOk(r)) return refuse("token错误");
			return ok(o("version", seed.get("version").getAsString(), "downurl", url() + "/apk/app.apk", "showLan", "1"));
		case "cate":
			return ok(t("cate"));
		case "city":
			return ok(t("city"));
		case "ydy":
			return ok(o("status", guideStatus, "logo", solid(0)));
		case "about":
		case "jzxf":
		case "zdky":
			return ok(o("info", text(r.name)));
		case "addfeedback":
			add("feedback", o("cid", cid, "qtype", p.get("qtype"), "contents", p.get("contents"), "time", now));
			return ok(o());

		// promotion and courses
		case "twtg":
			return ok(page(t("tuwen"), r, 15));
		case "twdet":
			return found(byId(t("tuwen"), p.get("id")));
		case "sptg":
			return ok(page(t("videos"), r, 15));
		case "dotjtg":
			add("subs", o("id", "" + nextId++, "cid", cid, "tit", p.get("tit"), "ms", p.get("ms"), "pic", img(p.get("pic")),
					"ewm", img(p.get("pic1")), "add_time", "" + now, "status", "审核中"));
			return ok(o());
		case "tjtgwz":
			return ok(newestFirst(where(t("subs"), "cid", cid)));
		case "lists":
			return ok(page(where(t("courses"), "cid", p.get("id")), r, 100));
		case "viodet":
			return found(byId(t("courses"), p.get("id")));
		case "liuyan":
			return ok(o("list", where(t("comments"), "lesid", p.get("id"))));
		case "tjly":
			add("comments", o("cid", cid, "lesid", p.get("lesid"), "mes", p.get("mes"), "time", "" + now));
			return ok(o());

		// articles and ads
		case "tabulation":
			return ok(o("type", t("types")));
		case "articlescrap":
			return ok(o("news", page(where(t("articles"), "cid", p.get("id")), r, 100)));
		case "bition":
			return ok(page(t("articles"), r, 10));
		case "adver":
			return adver(p);
		case "doadvert": {
			JsonObject ad = o("id", "" + nextId++, "type", "2", "userid", p.get("userid"), "title", p.get("title"),
					"img", solid(nextId), "link", p.get("url"), "wenzhang", p.get("wenzhang"));
			fillAd(ad, p);
			add("ads", ad);
			return ok(o("url", ad.get("url").getAsString()));
		}
		case "bitinew":
		case "biti":
			return ok(page(where(where(t("ads"), "userid", p.get("userid")), "type", r.name.equals("biti") ? "1" : "2"), r, 100));
		case "deletebitinew":
			t("ads").removeIf(a -> str(a, "id").equals(p.get("id")) && str(a, "userid").equals(p.get("userid")));
			return ok(o());

		// cards
		case "wxgr":
		case "wxq":
		case "qqgr":
		case "qqq": {
			List<JsonObject> rows = where(t("cards"), "type", CARD_TYPES.get(r.name));
			String area = p.get("area");
			if (area != null && !area.isEmpty()) {
				List<JsonObject> in = new ArrayList<JsonObject>();
				for (JsonObject c : rows) if (str(c, "area").startsWith(area)) in.add(c);
				rows = in;
			}
			return ok(page(rows, r, 10));
		}
		case "tjmp":
			t("cards").add(0, o("id", "" + nextId++, "cid", cid, "type", p.get("type"), "area", p.get("area"),
					"wx", p.containsKey("qq") ? p.get("qq") : p.get("wx"), "title", p.get("tit"), "content", p.get("ms"),
					"bq", p.get("bq"), "ewm", img(p.get("pic"))));
			return ok(o());

		// fan platform, pins and preview
		case "bfpt":
			return ok(platform(cid));
		case "ptxinxi":
			if (!tokenOk(r)) return refuse("token错误");
			return ok(platform(cid));
		case "bfpttj": {
			JsonObject pf = platform(cid);
			pf.addProperty("qrcode", img(p.get("qrcode")));
			pf.addProperty("name", p.get("name"));
			return ok(o());
		}
		case "wxqzd":
		case "wxgrzd": {
			long secs = 0;
			try {
				secs = Long.parseLong(p.get("time").trim());
			} catch (Exception e) {
				return refuse("请输入置顶时间");
			}
			add("pins", o("id", "" + nextId++, "cid", cid, "kind", r.name.equals("wxqzd") ? "6" : "5", "title", p.get("title"),
					"wxname", p.get("wxname"), "content", p.get("content"), "pic", img(p.get("pic")),
					"area", p.get("province") + "-" + p.get("city"), "bq", p.get("n-code"), "end", now + secs));
			return ok(o());
		}
		case "xinxiq":
		case "xinxigr": {
			JsonArray out = new JsonArray();
			for (JsonObject pin : where(where(t("pins"), "cid", cid), "kind", r.name.equals("xinxiq") ? "6" : "5")) {
				if (pin.get("end").getAsLong() > now) out.add(o("id", str(pin, "id"), "title", str(pin, "title"), "time", pin.get("end").getAsLong() - now));
			}
			return ok(out);
		}
		case "qdelete":
		case "grdelete":
			t("pins").removeIf(pin -> str(pin, "id").equals(p.get("id")) && str(pin, "cid").equals(cid));
			return ok(o());
		case "bfyl": {
			JsonArray top = new JsonArray(), bottom = new JsonArray();
			for (JsonObject pin : t("pins")) {
				if (pin.get("end").getAsLong() > now) top.add(o("txpic", str(pin, "pic"), "wxname", str(pin, "wxname"),
						"title", str(pin, "title"), "pic", str(pin, "pic"), "time", pin.get("end").getAsLong() - now));
			}
			for (JsonObject c : page(where(t("cards"), "type", "6".equals(p.get("type")) ? "2" : "1"), r, 20)) {
				bottom.add(o("txpic", str(c, "ewm"), "wxname", str(c, "wx"), "title", str(c, "title"), "pic", str(c, "ewm")));
			}
			return ok(o("ptname", str(platform(cid), "name"), "top", top, "bottom", bottom));
		}

		// customer sources
		case "hd": {
			JsonArray out = new JsonArray();
			for (JsonElement s : seed.getAsJsonArray("segments")) out.add(o("num", s.getAsString(), "pid", s.getAsString() + "-" + p.get("city")));
			return ok(out);
		}
		case "jzhd": {
			Random rnd = new Random(String.valueOf(p.get("pid")).hashCode());
			TreeSet<String> set = new TreeSet<String>();
			while (set.size() < 10) set.add("" + (1000 + rnd.nextInt(9000)));
			JsonArray out = new JsonArray();
			for (String s : set) out.add(o("num", s));
			return ok(out);
		}
		case "getgj": {
			JsonArray out = new JsonArray();
			for (JsonObject c : t("countries")) out.add(o("id", str(c, "id"), "country", str(c, "country")));
			return ok(out);
		}
		case "getgjhd": {
			JsonArray out = new JsonArray();
			JsonObject c = byId(t("countries"), p.get("pid"));
			if (c != null) for (JsonElement s : c.getAsJsonArray("prefixes")) out.add(o("num", s.getAsString()));
			return ok(out);
		}
		case "savetel": {
			List<String> mine = saved.computeIfAbsent(cid, k -> new ArrayList<String>());
			mine.addAll(tels(p));
			return ok(o("count", mine.size()));
		}
		case "delnum":
			if (p.get("tel") == null) saved.remove(cid);
			else saved.getOrDefault(cid, new ArrayList<String>()).removeAll(tels(p));
			return ok(o());
		case "tradelist":
		case "endedlist":
			return ok(t(r.name));
		case "phonelist":
		case "lianghaolist":
		case "chaojilist":
			return ok(page(numberLists.get(r.name), r, 500));
		case "py.php":
			return ok(search(String.valueOf(p.get("wd")).trim(), r));

		// moments
		case "SCSInterface":
			return moments(r, now);
		default:
			return null;
		}
	}

	/** Ad on a listed article: type 1 queries this device's ad, type 2 stores it and answers its share url. */
	private JsonObject adver(Map<String, String> p) {
		JsonObject ad = null;
		for (JsonObject a : where(where(t("ads"), "type", "1"), "userid", p.get("userid"))) {
			if (str(a, "article").equals(p.get("id"))) ad = a;
		}
		if ("1".equals(p.get("type"))) {
			if (ad == null) return ok(o());
			return ok(o("content", str(ad, "content"), "ggimage", str(ad, "ggimage"), "ggurl", str(ad, "ggurl"),
					"adress", str(ad, "adress"), "tel", str(ad, "tel")));
		}
		if (ad == null) {
			JsonObject art = byId(t("articles"), p.get("id"));
			ad = o("id", "" + nextId++, "type", "1", "userid", p.get("userid"), "article", p.get("id"),
					"title", art == null ? "文章" : str(art, "title"), "img", art == null ? solid(0) : str(art, "img"));
			add("ads", ad);
		}
		fillAd(ad, p);
		return ok(o("url", str(ad, "url")));
	}

	private void fillAd(JsonObject ad, Map<String, String> p) {
		for (String k : new String[]{"content", "ggurl", "adress", "tel", "status", "newsid"}) ad.addProperty(k, p.get(k));
		for (String k : new String[]{"ewm", "ggimage", "xfimage"}) ad.addProperty(k, img(p.get(k)));
		ad.addProperty("state", "1");
		ad.addProperty("url", url() + "/share/" + str(ad, "id"));
	}

	/** api/SCSInterface, told apart by its query: follow (fcid), unfollow (fid), search (devcode), list (pindex), post (addcid), delete (id). */
	private JsonObject moments(Req r, long now) {
		Map<String, String> p = r.p;
		if (!tokenOk(r)) return p.containsKey("pindex") ? o("status", "0", "info", "token错误") : refuse("token错误");
		if (p.containsKey("fcid")) {
			follows.computeIfAbsent(p.get("ocid"), k -> new HashSet<String>()).add(p.get("fcid"));
			return ok(o());
		}
		if (p.containsKey("fid")) {
			Set<String> f = follows.get(p.get("oid"));
			if (f != null) f.remove(p.get("fid"));
			return ok(o());
		}
		if (p.containsKey("devcode")) {
			return devices.contains(p.get("devcode")) ? ok(o("cid", p.get("devcode"))) : refuse("设备号不存在");
		}
		if (p.containsKey("pindex")) {
			String me = p.get("ocid");
			Set<String> f = follows.containsKey(me) ? follows.get(me) : Collections.<String>emptySet();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject post : t("posts")) {
				if ("1".equals(p.get("typeid")) ? str(post, "cid").equals(me) : f.contains(str(post, "cid"))) rows.add(post);
			}
			return ok(page(newestFirst(rows), r, 20));
		}
		if (!p.containsKey("addcid")) {
			t("posts").removeIf(post -> str(post, "id").equals(p.get("id")));
			return ok(o());
		}
		// 我要发圈: addcid=<device> with title and pics (Base64 pictures joined by ",")
		String owner = p.get("addcid"), title = p.get("title");
		if (title == null || title.isEmpty()) return refuse("内容不能为空");
		devices.add(owner);
		JsonArray pics = new JsonArray();
		for (String v : String.valueOf(p.get("pics")).split(",")) {
			if (!v.trim().isEmpty() && !v.equals("null")) pics.add(img(v.trim()));
		}
		String id = "" + nextId++;
		t("posts").add(0, o("id", id, "cid", owner, "friendhead", solid(owner.hashCode() & 0xff), "title", title,
				"sendtime", "" + now, "pics", pics));
		return ok(o("id", id));
	}

	/** py.php: companies found for a search key ("province city area keyword" or a keyword), 20 a page. */
	private List<JsonObject> search(String wd, Req r) {
		JsonObject spec = seed.getAsJsonObject("search");
		JsonArray suffixes = spec.getAsJsonArray("suffixes"), webs = spec.getAsJsonArray("webnames");
		String[] words = wd.split("\\s+");
		String kw = words[words.length - 1];
		String region = wd.substring(0, wd.length() - kw.length()).trim();
		Random rnd = new Random(wd.hashCode());
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int k = 0; !wd.isEmpty() && k < spec.get("count").getAsInt(); k++) {
			String place = region.isEmpty() ? "" : region.substring(region.lastIndexOf(' ') + 1);
			rows.add(o("name", place + kw + suffixes.get(k % suffixes.size()).getAsString() + (k + 1),
					"phone", "1" + (3 + rnd.nextInt(6)) + String.format("%09d", rnd.nextInt(1000000000)),
					"address", region.isEmpty() ? kw : region, "webname", webs.get(k % webs.size()).getAsString()));
		}
		return page(rows, r, 20);
	}

	private JsonObject platform(String cid) {
		JsonObject pf = platforms.get(cid);
		if (pf == null) {
			pf = o("id", "" + nextId++, "qrcode", platformQr, "logo", solid(1), "name", text("platform"));
			platforms.put(cid, pf);
		}
		return pf;
	}

	/** An article page (/article/id) or an ad's share page (/share/id). */
	private String page(boolean share, String id) {
		JsonObject ad = share ? byId(t("ads"), id) : null;
		JsonObject art = byId(t("articles"), share ? (ad == null ? null : str(ad, "article")) : id);
		if (share ? ad == null : art == null) return null;
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		String title = share ? str(ad, "title") : str(art, "title");
		sb.append(esc(title)).append("</title></head><body><h3>").append(esc(title)).append("</h3>");
		if (art != null) sb.append("<img src=\"").append(str(art, "img")).append("\"><p>").append(esc(str(art, "content"))).append("</p>");
		if (ad != null) {
			if (!str(ad, "wenzhang").isEmpty()) sb.append("<p>").append(esc(str(ad, "wenzhang"))).append("</p>");
			if (!str(ad, "link").isEmpty()) sb.append("<p><a href=\"").append(esc(str(ad, "link"))).append("\">原文</a></p>");
			sb.append("<hr><a href=\"").append(esc(str(ad, "ggurl"))).append("\"><img src=\"").append(str(ad, "ggimage")).append("\"></a><p>")
					.append(esc(str(ad, "content"))).append("</p><p>").append(esc(str(ad, "tel"))).append(" ")
					.append(esc(str(ad, "adress"))).append("</p><img src=\"").append(str(ad, "ewm")).append("\">");
		}
		return sb.append("</body></html>").toString();
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject ok(Object data) {
		return o("status", "1", "data", data);
	}

	private static JsonObject refuse(String msg) {
		return o("code", "0", "msg", msg);
	}

	private JsonObject found(JsonObject row) {
		return row == null ? refuse("内容不存在") : ok(row);
	}

	/** An object from key, value pairs; null values are left out. */
	private static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			Object v = kv[k + 1];
			if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
			else if (v instanceof List) o.add((String) kv[k], GSON.toJsonTree(v));
			else if (v != null) o.addProperty((String) kv[k], v.toString());
		}
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The numbers in param tel, comma-separated, trimmed, blanks left out. */
	private static List<String> tels(Map<String, String> p) {
		List<String> out = new ArrayList<String>();
		for (String s : String.valueOf(p.get("tel")).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
		return out;
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private List<JsonObject> t(String name) {
		return t.computeIfAbsent(name, k -> new ArrayList<JsonObject>());
	}

	private void add(String table, JsonObject row) {
		t(table).add(row);
	}

	private static List<JsonObject> where(List<JsonObject> rows, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows) if (value != null && value.equals(str(r, key))) out.add(r);
		return out;
	}

	private static JsonObject byId(List<JsonObject> rows, String id) {
		List<JsonObject> l = where(rows, "id", id);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		out.sort((a, b) -> Long.compare(Long.parseLong(str(b, b.has("sendtime") ? "sendtime" : "add_time")),
				Long.parseLong(str(a, a.has("sendtime") ? "sendtime" : "add_time"))));
		return out;
	}

	/**
	 * The page the request asks for (p, pindex or page; from 1), of pcount/size rows or the screen's
	 * page size; all rows when the request names no page.
	 */
	private static <T> List<T> page(List<T> rows, Req r, int size) {
		String ps = first(r.p, "p", "pindex", "page");
		if (ps == null) return rows;
		String sz = first(r.p, "pcount", "size");
		int n = sz == null ? size : Integer.parseInt(sz), from = (Integer.parseInt(ps) - 1) * n;
		return from >= rows.size() || from < 0 ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + n));
	}

	/**
	 * A request that sends token passes when token is the lowercase hex MD5 of its other form-body
	 * params, sorted by key and joined as k1=v1&k2=v2.
	 */
	private static boolean tokenOk(Req r) {
		String token = r.p.get("token");
		return token == null || token.equals(md5(r.body));
	}

	static String md5(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!e.getKey().equals("token")) sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- files

	/** Stores an uploaded picture (Base64) and answers its url; URLs are kept as they are. */
	private String img(String v) {
		if (v == null || v.isEmpty() || v.startsWith("http")) return v;
		try {
			String id = "u" + nextId++;
			files.put(id, Base64.getMimeDecoder().decode(v));
			return url() + "/img/" + id + ".png";
		} catch (IllegalArgumentException e) {
			return v;
		}
	}

	/** A solid colour picture from the palette. */
	private String solid(int i) {
		final int rgb = PALETTE[Math.abs(i) % PALETTE.length];
		String id = "c" + Integer.toHexString(rgb);
		files.computeIfAbsent(id, k -> png(96, 96, true, (x, y) -> rgb));
		return url() + "/img/" + id + ".png";
	}

	/**
	 * A QR code picture encoding text (e.g. a join link), at the first error-correction level whose
	 * code a plain zxing reader (as the app's scan uses) reads back: a few codes of each level aren't.
	 */
	private String qr(String text) {
		try {
			for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
				final BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
						Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
				int[] px = new int[m.getWidth() * m.getHeight()];
				for (int i = 0; i < px.length; i++) px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0 : 0xffffff;
				try {
					new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
							new RGBLuminanceSource(m.getWidth(), m.getHeight(), px))));
				} catch (NotFoundException e) {
					continue;
				}
				String id = "q" + nextId++;
				files.put(id, png(m.getWidth(), m.getHeight(), false, (x, y) -> m.get(x, y) ? 0 : 255));
				return url() + "/img/" + id + ".png";
			}
			throw new IllegalStateException("no readable QR code for " + text);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private interface Px {
		int at(int x, int y);
	}

	/** A PNG: 8-bit RGB (rgb) or grey. */
	private static byte[] png(int w, int h, boolean rgb, Px px) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					int v = px.at(x, y);
					if (rgb) {
						raw.write(v >> 16);
						raw.write(v >> 8);
					}
					raw.write(v);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!d.finished()) z.write(buf, 0, d.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[]{8, (byte) (rgb ? 2 : 0), 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] tb = type.getBytes(StandardCharsets.US_ASCII);
		d.write(tb);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(tb);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** The "new version" download: a tiny zip without a manifest, so it never passes the app's signature check. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry("assets/readme.txt"));
		zip.write("stub update package".getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}
}
