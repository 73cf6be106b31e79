/*
 * Stands in for the app's backend server, which can't be had. It answers every action of the
 * app's API over HTTPS on 127.0.0.1:443, holds all data in memory and serves the images at
 * https://photos.example/images/<name>. stubs/hosts points the app's placeholder hosts here, and
 * the build makes the keystore that the test JVM also trusts. Tests call BackendServer.start().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	static final String IMAGES = "https://photos.example/images/";
	static HttpsServer server;
	static int seq; // image ids and profile picture names
	static final Map<String, User> users = new LinkedHashMap<String, User>(); // by secret AUTHKEY
	static final Map<Integer, Img> images = new LinkedHashMap<Integer, Img>(); // oldest first
	static final Map<String, byte[]> files = new HashMap<String, byte[]>(); // by name under IMAGES

	static class User {
		String authkey, userkey, alias, email, question, answer, regtype, profimgloc;
		LinkedHashSet<Integer> favimages = new LinkedHashSet<Integer>();
		LinkedHashSet<User> favusers = new LinkedHashSet<User>(), blocked = new LinkedHashSet<User>();
	}

	static class Img {
		int id, downloads, seen; // seen: comments the owner has fetched
		User owner;
		String title;
		double lat, lon;
		long time;
		Map<User, Float> ratings = new HashMap<User, Float>();
		List<Object[]> comments = new ArrayList<Object[]>(); // {User, text, time}
		List<String> flags = new ArrayList<String>();
	}

	/**
	 * Starts the server unless it runs already. Robolectric loads this class once per sandbox, so
	 * a port already bound means that another copy of it (or another process) serves it.
	 * Keystore and password: the test JVM's javax.net.ssl.trustStore and trustStorePassword.
	 */
	public static synchronized void start() throws Exception {
		if(server != null) return;
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), pass), pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create();
		try {
			s.bind(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			return;
		}
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", BackendServer::handle);
		s.start();
		server = s;
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	static void handle(HttpExchange x) throws IOException {
		int status = 200;
		byte[] out = new byte[0];
		try {
			String path = x.getRequestURI().getPath(), key = authkey(x);
			User me = users.get(key);
			if(x.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
				byte[] b = files.get(path.substring(8));
				if(me == null) status = 401;
				else if(b == null) status = 404;
				else {
					out = b;
					if(path.endsWith("_large")) images.get(Integer.valueOf(path.substring(8).split("_")[0])).downloads++;
					x.getResponseHeaders().set("Content-Type", out[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
				}
			} else if(x.getRequestMethod().equals("POST") && path.startsWith("/api/")) {
				Map<String, Object> f = form(x);
				String action = p(f, "action");
				boolean open = action.equals("post_registration") || action.equals("findaccount") || action.equals("retrieveaccount");
				if(me == null && !(open && "unregistered".equals(key))) status = 401;
				else {
					Object reply = api(action, f, me);
					if(reply == null) status = 400;
					else {
						out = json(reply).getBytes(UTF_8);
						x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					}
				}
			} else status = 404;
		} catch (RuntimeException e) {
			status = 500;
			out = e.toString().getBytes(UTF_8);
		}
		if(status == 401) x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ulooki\"");
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if(out.length > 0) x.getResponseBody().write(out);
		x.close();
	}

	/** The AUTHKEY of "Authorization: Basic base64(AUTHKEY:AUTHKEY)", "" if they differ, null without one. */
	static String authkey(HttpExchange x) {
		String h = x.getRequestHeaders().getFirst("Authorization");
		if(h == null || !h.startsWith("Basic ")) return null;
		String up = new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF_8);
		String k = up.substring(up.indexOf(':') + 1);
		return up.equals(k + ":" + k) ? k : "";
	}

	/** The form fields: text as String, file parts as byte[]; multipart/form-data or urlencoded. */
	static Map<String, Object> form(HttpExchange x) throws IOException {
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
		Map<String, Object> f = new HashMap<String, Object>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if(type.startsWith("multipart/") && b.find()) {
			for(String part : body.split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if(!n.find()) continue;
				// the value ends with the CRLF before the next boundary
				byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
				f.put(n.group(1), part.substring(0, h).contains("filename=") ? v : new String(v, UTF_8));
			}
		} else {
			for(String kv : body.split("&")) {
				String[] s = kv.split("=", 2);
				if(s.length == 2) f.put(URLDecoder.decode(s[0], UTF_8), URLDecoder.decode(s[1], UTF_8));
			}
		}
		return f;
	}

	static String p(Map<String, Object> f, String name) {
		Object v = f.get(name);
		return v instanceof String ? (String) v : "";
	}

	static double num(Map<String, Object> f, String name) {
		return p(f, name).trim().isEmpty() ? 0 : Double.parseDouble(p(f, name).trim());
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for(int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		if(o == null) return "null";
		if(o instanceof Number) return o.toString();
		StringBuilder s = new StringBuilder();
		if(o instanceof Map) {
			for(Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				s.append(s.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return s.length() == 0 ? "{}" : s.append('}').toString();
		}
		if(o instanceof List) {
			for(Object e : (List<?>) o) s.append(s.length() == 0 ? "[" : ",").append(json(e));
			return s.length() == 0 ? "[]" : s.append(']').toString();
		}
		for(char c : o.toString().toCharArray())
			s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + s + "\"";
	}

	static User user(String userkey) {
		for(User u : users.values()) if(u.userkey.equals(userkey)) return u;
		return null;
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static double avg(Img i) {
		return round(i.ratings.values().stream().mapToDouble(v -> v).average().orElse(0));
	}

	/** Great-circle distance in miles. */
	static double miles(Img i, double lat, double lon) {
		double a = Math.pow(Math.sin(Math.toRadians(i.lat - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(i.lat)) * Math.pow(Math.sin(Math.toRadians(i.lon - lon) / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Elapsed "H:MM:SS" (hours may pass 24) and whole days since t. */
	static String[] age(long t) {
		long s = (System.currentTimeMillis() - t) / 1000;
		return new String[] { String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60), String.valueOf(s / 86400) };
	}

	/** A new URL for each picture; a plain grey head shot stands in for a missing one. */
	static void setprofimage(User u, Object b) throws IOException {
		if(!(b instanceof byte[])) {
			BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			for(int i = 0; i < 100 * 100; i++) img.setRGB(i % 100, i / 100, 0x909090);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			b = png.toByteArray();
		}
		files.put("prof" + ++seq, (byte[]) b);
		u.profimgloc = IMAGES + "prof" + seq;
	}

	static Map<String, Object> account(User u) {
		return obj("success", "TRUE", "auth_key", u.authkey, "alias", u.alias, "email", u.email,
				"prof_image_url", u.profimgloc, "reg_type", u.regtype);
	}

	/** A picture sent with no place (0, 0) has a null distance. */
	static Map<String, Object> row(Img i, double lat, double lon, boolean binary) {
		String[] age = age(i.time);
		return obj("image_id", i.id, "where_are_you_text", i.title, "thumb_url", IMAGES + i.id + "_small",
				"imagebinary", binary ? Base64.getEncoder().encodeToString(files.get(i.id + "_small")) : null,
				"img_url", IMAGES + i.id + "_large", "user_key", i.owner.userkey, "alias", i.owner.alias,
				"profimgloc", i.owner.profimgloc, "rating", avg(i), "download_count", i.downloads,
				"comment_count", i.comments.size(), "HMS_OLD", age[0], "DAYS_OLD", age[1], "distance", i.lat == 0 && i.lon == 0 ? null : round(miles(i, lat, lon)));
	}

	/** One page (offset, count) of the list; the thumbnails' base64 too for pages of up to 3 (the widget). */
	static Map<String, Object> page(Map<String, Object> f, List<Img> list) {
		int offset = (int) num(f, "offset"), count = (int) num(f, "count");
		List<Object> rows = new ArrayList<Object>();
		for(Img i : list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size())))
			rows.add(row(i, num(f, "lat"), num(f, "lon"), count <= 3));
		return obj("count", rows.size(), "result", rows);
	}

	/** Newest first, without the images of users whom me blocked (when me is given). */
	static List<Img> newest(User me) {
		List<Img> list = new ArrayList<Img>(images.values());
		Collections.reverse(list);
		if(me != null) list.removeIf(i -> me.blocked.contains(i.owner));
		return list;
	}

	static Object api(String action, Map<String, Object> f, User me) throws IOException {
		Img img = images.get((int) num(f, "image_id"));
		List<Img> list;
		Map<String, Object> r;
		switch (action) {
		case "post_registration": {
			String type = p(f, "reg_type"), alias = p(f, "alias"), email = p(f, "email");
			User u = type.equals("convert") ? me : null;
			if(type.equals("convert") && (me == null || !me.regtype.equals("view"))) return obj("success", "FALSE", "auth_key", "FALSE");
			for(User o : users.values()) {
				if(o == u) continue;
				// the same unique id again gives back the same view account
				if(type.equals("view") && o.regtype.equals("view") && o.alias.equals(alias) && o.email.equals(email)) return account(o);
				if(o.alias.equalsIgnoreCase(alias)) return obj("success", "FALSE", "auth_key", "ALIAS_EXISTS");
				if(o.email.equalsIgnoreCase(email)) return obj("success", "FALSE", "auth_key", "EMAIL_EXISTS");
			}
			if(u == null) {
				u = new User();
				u.authkey = UUID.randomUUID().toString();
				u.userkey = UUID.randomUUID().toString();
				users.put(u.authkey, u);
			}
			u.alias = alias;
			u.email = email;
			u.question = p(f, "secret_question");
			u.answer = p(f, "secret_answer").toLowerCase().replace(" ", "");
			u.regtype = type.equals("view") ? "view" : "full";
			setprofimage(u, f.get("uploadprofthumb"));
			return account(u);
		}
		case "findaccount":
		case "retrieveaccount":
			for(User u : users.values()) {
				if(!u.email.equalsIgnoreCase(p(f, "email"))) continue;
				if(action.equals("findaccount")) return obj("success", "TRUE", "secretquestion", u.question);
				if(u.answer.equals(p(f, "secret_answer").toLowerCase().replace(" ", ""))) return account(u);
			}
			return action.equals("findaccount") ? obj("success", "FALSE", "secretquestion", "NO_ACCOUNT_FOUND") : obj("success", "FALSE");
		case "get_images_recent":
			r = page(f, newest(me));
			List<Object> news = new ArrayList<Object>();
			for(Img i : newest(null)) {
				if(i.owner != me) continue;
				int n = 0;
				for(Object[] c : i.comments.subList(i.seen, i.comments.size())) if(c[0] != me) n++;
				if(n > 0) news.add(obj("image_id", i.id, "thumb_url", IMAGES + i.id + "_small", "img_url", IMAGES + i.id + "_large",
						"where_are_you_text", i.title, "new_comment_count", String.valueOf(n), "user_key", me.userkey,
						"alias", me.alias, "profimgloc", me.profimgloc));
			}
			r.put("count2", news.size());
			r.put("result2", news);
			return r;
		case "get_images_nearby":
			double lat = num(f, "lat"), lon = num(f, "lon");
			list = newest(me);
			// images stored at 0,0 have no location
			list.removeIf(i -> i.lat == 0 && i.lon == 0 || miles(i, lat, lon) > num(f, "distance"));
			list.sort(Comparator.comparingDouble(i -> miles(i, lat, lon)));
			return page(f, list);
		case "get_images_toprated":
			list = newest(me);
			list.sort(Comparator.comparingDouble((Img i) -> -avg(i)).thenComparingInt(i -> -i.ratings.size()));
			return page(f, list);
		case "get_images_most_downloaded":
			list = newest(me);
			list.sort(Comparator.comparingInt(i -> -i.downloads));
			return page(f, list);
		case "get_my_images_recent":
			return page(f, newest(null).stream().filter(i -> i.owner == me).collect(Collectors.toList()));
		case "get_my_images_favorite":
			list = new ArrayList<Img>();
			for(int id : me.favimages) list.add(0, images.get(id));
			return page(f, list);
		case "get_images_user_recent": {
			User u = user(p(f, "user_key"));
			list = newest(null).stream().filter(i -> i.owner == u).collect(Collectors.toList());
			r = obj("totalcount", list.size(), "totalviews", list.stream().mapToInt(i -> i.downloads).sum(),
					"totalstars", round(list.stream().flatMap(i -> i.ratings.values().stream()).mapToDouble(v -> v).average().orElse(0)));
			r.putAll(page(f, list));
			return r;
		}
		case "get_images_comments":
			List<Object> rows = new ArrayList<Object>();
			for(Object[] c : img.comments) {
				String[] age = age((Long) c[2]);
				rows.add(obj("profimgloc", ((User) c[0]).profimgloc, "alias", ((User) c[0]).alias, "DAYS_OLD", age[1], "HMS_OLD", age[0], "comment", c[1]));
			}
			if(img.owner == me) img.seen = img.comments.size();
			return obj("image_id", img.id, "count", rows.size(), "result", rows);
		case "post_comment":
			img.comments.add(new Object[] { me, p(f, "comment"), System.currentTimeMillis() });
			return obj("image_id", img.id, "comment_count", img.comments.size());
		case "post_favorite_image":
			me.favimages.remove(img.id);
			me.favimages.add(img.id);
			return obj("image_id", img.id);
		case "remove_favorite_image":
			me.favimages.remove((int) num(f, "image_id"));
			return obj("image_id", (int) num(f, "image_id"));
		case "post_rating":
			img.ratings.put(me, Float.valueOf(p(f, "rating")));
			return obj("image_id", img.id, "avg_rating", String.valueOf(avg(img)));
		case "post_flag":
			img.flags.add(p(f, "flag_reason"));
			return obj("image_id", img.id, "flag_reason", "Thank you, the image was reported");
		case "remove_my_image":
			if(img == null || img.owner != me) return obj();
			int id = img.id;
			images.remove(id);
			for(User u : users.values()) u.favimages.remove(id);
			files.keySet().removeIf(n -> n.startsWith(id + "_"));
			return obj("image_id", id);
		case "post_image":
			if(!(f.get("image") instanceof byte[]) || !(f.get("image_thumb") instanceof byte[])) return obj();
			img = new Img();
			img.id = ++seq;
			img.owner = me;
			img.title = f.containsKey("title") ? p(f, "title") : p(f, "where_are_you_text");
			img.lat = num(f, "lat");
			img.lon = num(f, "lon");
			img.time = System.currentTimeMillis();
			String[] parts = { "image", "large", "image_thumb", "small", "image_display", "display", "image_raw", "raw" };
			for(int i = 0; i < parts.length; i += 2)
				if(f.get(parts[i]) instanceof byte[]) files.put(img.id + "_" + parts[i + 1], (byte[]) f.get(parts[i]));
			images.put(img.id, img);
			return obj("image_id", img.id);
		case "post_prof_image_update":
			setprofimage(me, f.get("uploadprofthumb"));
			return obj("prof_image_url", me.profimgloc);
		case "post_blocked_user":
		case "remove_blocked_user": {
			User u = user(p(f, "user_key_block"));
			if(u == null || u == me) return obj();
			if(action.startsWith("post")) me.blocked.add(u);
			else me.blocked.remove(u);
			return obj("user_key_block", u.userkey);
		}
		case "post_favorite_user":
		case "remove_favorite_user": {
			User u = user(f.containsKey("user_key_fav") ? p(f, "user_key_fav") : p(f, "user_key"));
			if(u == null) return obj();
			if(action.startsWith("post")) me.favusers.add(u);
			else me.favusers.remove(u);
			return obj("user_key_fav", u.userkey);
		}
		case "get_blocked_users":
		case "get_favorite_users":
			String field = action.equals("get_blocked_users") ? "user_key_block" : "user_key_fav";
			List<Object> people = new ArrayList<Object>();
			for(User u : action.equals("get_blocked_users") ? me.blocked : me.favusers)
				people.add(obj(field, u.userkey, "alias", u.alias, "profimgloc", u.profimgloc));
			return obj("count", people.size(), "result", people);
		}
		return null;
	}
}
