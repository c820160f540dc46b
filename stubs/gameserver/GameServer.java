// Stands in for the game's server (Network's requests to <server>/Warrior/<Data.a/b/c name>):
// a loopback HTTP server that keeps players, backups, mail, auction and chat in memory.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
	private static final String[] AI = {"name", "lv", "stage", "equip0", "equip1", "equip2", "equip3", "equip4", "equip5", "face", "hair", "glove", "stage"};
	private static final String[] LOOKS = {"name", "equip0", "equip1", "equip2", "equip3", "equip4", "equip5", "face", "hair"};
	private static final String[] SYLLABLES = {"Ka", "Ren", "Mo", "Lu", "Tor", "Vi", "Sa"};
	private static final Pattern BACKUP_ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"");
	private static final Pattern JSON_ITEM = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"|([^,\\[\\]\\s]+)");

	private final HttpServer server;
	private final Map<String, Map<String, String>> players = new LinkedHashMap<>();
	private final Map<String, String> backups = new HashMap<>();
	private final Map<String, List<String[]>> mails = new HashMap<>();
	private final List<String[]> bids = new ArrayList<>();
	private final Map<String, List<String[]>> logs = new HashMap<>();
	private final Map<String, List<String[]>> chats = new HashMap<>();
	private final Set<String> refunded = new HashSet<>();
	private int nextBid = 1, nextMail = 1;

	private GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Warrior/", this::handle);
		server.start();
	}

	public static GameServer start(int port) throws IOException {
		return new GameServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/Warrior/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
	}

	// One dispatcher thread serves every request, so the state needs no locks.
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		if (!body.startsWith("{") && !body.startsWith("["))
			q.putAll(params(body));
		String reply;
		try {
			reply = answer(path.substring(path.lastIndexOf('/') + 1), q, body);
		} catch (RuntimeException e) {
			reply = null;
		}
		byte[] out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// Returns the reply body, or null for "not found" (the game reads anything but 200 as "fail").
	private String answer(String name, Map<String, String> q, String body) {
		String id = q.getOrDefault("id", "");
		Map<String, String> me = players.getOrDefault(id, Collections.emptyMap());
		int lv = (int) num(q.getOrDefault("lv", me.get("lv")));
		switch (name) {
		case "version": return setting("version", "1");
		case "hotpatch": return setting("hotpatch", "000000");
		case "alram": case "alram_en": case "alram_zh":
			return setting(name.replace("alram", "notice"), setting("notice", "Notice##Welcome"));
		case "event": case "event_en": case "event_zh":
			return setting(name, setting("event", "Event##No event"));
		case "chkrefundlist":
			return json("refund", Arrays.asList((refunded.add(id) ? setting("refund", "0") : "0").split(",")));
		case "coupon":
			for (String c : setting("coupons", "").split(","))
				if (c.contains(":") && c.substring(0, c.indexOf(':')).equals(q.get("code")))
					return c.substring(c.indexOf(':') + 1);
			return "expire";
		case "searchid":
			String wanted = unquote(q.get("name"));
			for (Map.Entry<String, Map<String, String>> p : players.entrySet())
				if (!p.getKey().equals(id) && wanted.equals(p.getValue().get("name")))
					return "retry";
			return "ok";
		case "setid": player(id).put("name", unquote(q.get("name"))); return "ok";
		case "setinfo": case "setfcmuserinfo": player(id).putAll(q); return "ok";
		case "setranking":
			for (Map<String, String> p : players.values())
				if (p.get("name") != null && p.get("name").equals(q.get("name")))
					p.putAll(q);
			return "ok";
		case "settotalranking": player(id).put("rank", q.get("rank")); return "ok";
		case "getai": return json("ai", crowd(id, me, lv, (int) num(q.get("tot"))));
		case "getai2": return json("ai", crowd(id, me, lv, 1));
		case "pvpuser": return json("pvp", fields(near(id, lv), 1, false, "name", "lv", "equip0", "equip1", "equip2", "equip3", "equip4", "equip5", "face", "hair", "glove"));
		case "getraidname": return json("raid", fields(party(id, me, lv, 4), 4, true, "name", "equip0", "equip1", "equip2", "equip3", "equip4", "equip5"));
		case "get3ranking": return json("rank3", fields(top(""), 3, false, LOOKS));
		case "getranking": case "getlastranking": return json("rank", fields(top(""), 100, false, "name", "lv", "score3"));
		case "getmyranking":
			String score = q.getOrDefault("score", "score3");
			int rank = 1;
			for (Map.Entry<String, Map<String, String>> p : players.entrySet())
				if (!p.getKey().equals(id) && num(p.getValue().get(score)) > num(me.get(score)))
					rank++;
			return String.valueOf(rank);
		case "setpost":
			list(mails, id).add(new String[] {String.valueOf(nextMail++), q.get("type"), q.get("reward"), q.get("idx"), q.get("amount"), me.getOrDefault("lv", "0")});
			return "ok";
		case "postchk": return list(mails, id).isEmpty() ? "none" : "ok";
		case "getpost": return json("post", flat(list(mails, id)));
		case "deletepost": return list(mails, id).removeIf(m -> m[0].equals(q.get("num"))) ? "ok" : null;
		case "setdata":
			Matcher m = BACKUP_ID.matcher(body);
			if (!m.find())
				return null;
			backups.put(m.group(1), body.replace("\n", ""));
			return "ok";
		case "getdata": return backups.get(id);
		case "saleauctionitem":
			bids.add(new String[] {String.valueOf(nextBid++), q.get("id"), q.get("tot"), q.get("price"), q.get("seller"), date("yyyy-MM-dd"), "0"});
			return "ok";
		case "getauctionitem":
			List<String> items = new ArrayList<>();
			for (String[] b : bids)
				if ("0".equals(q.get("type")) ? b[6].equals("0") : b[4].equals(id))
					items.addAll(Arrays.asList(b));
			return json("getBidItem", items);
		case "resetauctionitem":
			// type 0 buys (on sale → sold), 1 withdraws an item on sale, 2 settles a sold one.
			String type = q.get("type");
			for (String[] b : bids)
				if (b[0].equals(q.get("num")) && b[6].equals("2".equals(type) ? "1" : "0")) {
					if ("0".equals(type))
						b[6] = "1";
					else
						bids.remove(b);
					return "ok";
				}
			return null;
		case "setlogauction":
			list(logs, q.get("user")).add(new String[] {q.get("id"), q.get("tot"), q.get("price"), date("yyyy-MM-dd HH:mm"), q.get("st")});
			return "ok";
		case "getlogauction": return json("getBidItem", flat(list(logs, id)));
		case "chkmyauction":
			List<String> sold = new ArrayList<>();
			for (String[] b : bids)
				if (b[4].equals(id))
					sold.add(b[6]);
			return json("myitem", sold);
		case "sendchat":
			List<String> c = new ArrayList<>();
			for (Matcher i = JSON_ITEM.matcher(body); i.find(); )
				c.add(i.group(1) != null ? unescape(i.group(1)) : i.group(2));
			list(chats, c.get(0)).add(new String[] {c.get(1), c.get(2), c.get(3)});
			return "ok";
		case "getchat": return json("chat", flat(list(chats, q.get("code"))));
		default: return null;
		}
	}

	private Map<String, String> player(String id) {
		return players.computeIfAbsent(id, k -> new HashMap<>());
	}

	// Other named players, nearest in level first.
	private List<Map<String, String>> near(String id, int lv) {
		List<Map<String, String>> list = top(id);
		list.sort(Comparator.comparingLong(p -> Math.abs(num(p.get("lv")) - lv)));
		return list;
	}

	// n AI heroes as a real server sends them.
	private List<String> crowd(String id, Map<String, String> me, int lv, int n) {
		return fields(party(id, me, lv, n), n, false, AI);
	}

	// At least n players: other players nearest in level, then heroes made from the asker's own
	// record (level, equipment, looks) under generated names.
	private List<Map<String, String>> party(String id, Map<String, String> me, int lv, int n) {
		List<Map<String, String>> list = near(id, lv);
		for (int i = list.size(); i < n; i++) {
			Map<String, String> hero = new HashMap<>(me);
			hero.putIfAbsent("lv", String.valueOf(lv));
			hero.put("name", SYLLABLES[i % 7] + SYLLABLES[(i / 7 + i) % 7].toLowerCase());
			list.add(hero);
		}
		return list;
	}

	// Named players other than id, highest score3 first.
	private List<Map<String, String>> top(String id) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> p : players.entrySet())
			if (!p.getKey().equals(id) && p.getValue().get("name") != null)
				list.add(p.getValue());
		list.sort(Comparator.comparingLong(p -> -num(p.get("score3"))));
		return list;
	}

	// The given fields of up to n players; with again, fewer players than n are taken again in turn.
	private static List<String> fields(List<Map<String, String>> list, int n, boolean again, String... keys) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < n && !list.isEmpty() && (again || i < list.size()); i++)
			for (String k : keys)
				out.add(list.get(i % list.size()).getOrDefault(k, "0"));
		return out;
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		return map.computeIfAbsent(key, k -> new ArrayList<>());
	}

	private static List<String> flat(List<String[]> rows) {
		List<String> out = new ArrayList<>();
		for (String[] r : rows)
			out.addAll(Arrays.asList(r));
		return out;
	}

	private static String json(String key, List<String> values) {
		StringBuilder sb = new StringBuilder("{\"").append(key).append("\":[");
		for (int i = 0; i < values.size(); i++) {
			String v = String.valueOf(values.get(i)).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
			sb.append(i > 0 ? "," : "").append('"').append(v).append('"');
		}
		return sb.append("]}").toString();
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' && ++i < s.length()) {
				ch = s.charAt(i);
				if (ch == 'u') {
					ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (ch == 'n')
					ch = '\n';
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null)
			for (String part : raw.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static String unquote(String s) {
		return s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : String.valueOf(s);
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String setting(String key, String def) {
		return System.getProperty("gameserver." + key, def);
	}

	private static String date(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
