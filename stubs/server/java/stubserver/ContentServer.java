package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the content server the app calls at Urls.BASEURL: a small HTTP server on
 * 127.0.0.1. At /index.php it answers the app's actions (gr, mr and ar name the action, in the
 * query string of a GET or in the URL of a POST whose other parameters are a form body) from the
 * catalogue it ships (see Catalogue), and keeps each user's favourites, play history and the play
 * counts in memory while it runs. Under /files/ it serves the images, the video files (with
 * Range: bytes=N-) and the update package that the catalogue names.
 */
public class ContentServer {

	/** Videos on a channel page (pageNumber from 1). */
	static final int PAGE_SIZE = 6;
	/** Videos on a search page (pageNumber from 0). */
	static final int SEARCH_PAGE_SIZE = 4;
	/** Videos of each venue on the home page. */
	static final int HOME_VIDEOS = 4;

	private final Catalogue catalogue;
	private final HttpServer server;
	private final ExecutorService executor;
	/** Video ids by userNo, newest first. */
	private final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
	private final Map<String, List<String>> history = new HashMap<String, List<String>>();
	private final Map<String, Integer> playCounts = new HashMap<String, Integer>();
	private final List<String> feedback = new ArrayList<String>();

	private ContentServer(int port) throws IOException {
		catalogue = new Catalogue();
		for (Map.Entry<String, JsonObject> e : catalogue.videos.entrySet()) {
			playCounts.put(e.getKey(), e.getValue().get("playCount").getAsInt());
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/** Starts a server on the port, 0 for any free port. */
	public static ContentServer start(int port) throws IOException {
		return new ContentServer(port);
	}

	/** The base URL for Urls.BASEURL, e.g. http://127.0.0.1:8765/index.php */
	public String baseUrl() {
		return "http://" + host() + "/index.php";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Runs the server until killed; the port is args[0], 8765 by default. */
	public static void main(String[] args) throws IOException {
		ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Content server at " + server.baseUrl());
	}

	private String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			JsonObject reply = path.equals("/index.php") ? answer(params(ex)) : null;
			if (path.startsWith("/files/")) {
				sendFile(ex, path.substring(1));
			} else if (reply == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** The query parameters and, for a POST, the form body's. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equals(ex.getRequestMethod())) {
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			String name = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The reply to an action, or null for an unknown one. */
	private synchronized JsonObject answer(Map<String, String> p) {
		String ar = p.getOrDefault("ar", "");
		if ("oauthserver".equals(p.get("gr")) && "token".equals(ar)) {
			JsonObject token = new JsonObject();
			token.addProperty("errcode", 0);
			token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
			return token;
		}
		if (!"vr".equals(p.get("gr")) || !"video".equals(p.get("mr"))) {
			return null;
		}
		String user = p.getOrDefault("userNo", "");
		String videoId = p.getOrDefault("videoId", "");
		long lastModify = number(p.get("lastModify"));
		switch (ar) {
		case "update":
			return update(p.get("versionCode"));
		case "advertisePic":
			return adverts(lastModify);
		case "apiSections":
			return channels(lastModify);
		case "homePage":
			return p.containsKey("venueID") ? page(p.get("venueID"), number(p.get("pageNumber")), lastModify) : home(lastModify);
		case "find":
			return catalogue.videos.containsKey(videoId) ? result(reply(0, "ok"), videos(List.of(videoId))) : unknown();
		case "videoSearchPlayCount":
			return catalogue.videos.containsKey(videoId) ? playCount(videoId) : unknown();
		case "videoRecoder":
			if (!catalogue.videos.containsKey(videoId)) {
				return unknown();
			}
			List<String> played = list(history, user);
			played.remove(videoId);
			played.add(0, videoId);
			playCounts.merge(videoId, 1, Integer::sum);
			return playCount(videoId);
		case "videoRecoderQuery":
			return result(reply(0, "ok"), videos(list(history, user)));
		case "videoRecoderDel":
			return list(history, user).remove(videoId) ? reply(0, "Removed from your play history")
					: reply(1, "This video is not in your play history");
		case "videoRecoderClear":
			list(history, user).clear();
			return reply(0, "Play history cleared");
		case "videoCollect":
			if (!catalogue.videos.containsKey(videoId)) {
				return unknown();
			}
			List<String> liked = list(favourites, user);
			if (liked.contains(videoId)) {
				return reply(1, "This video is already in your favourites");
			}
			liked.add(0, videoId);
			return reply(0, "Added to your favourites");
		case "videoCollectQuery":
			return result(reply(0, "ok"), videos(list(favourites, user)));
		case "videoCollectDel":
			return list(favourites, user).remove(videoId) ? reply(0, "Removed from your favourites")
					: reply(1, "This video is not in your favourites");
		case "videoCollectClear":
			list(favourites, user).clear();
			return reply(0, "Favourites cleared");
		case "recommendApiSections":
			return result(reply(0, "ok"), videos(catalogue.recommend()));
		case "searchResult":
			return search(p.getOrDefault("keyString", ""), number(p.get("pageNumber")));
		case "feedback":
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				return reply(1, "Please write your feedback first");
			}
			feedback.add(user + ": " + content);
			return reply(0, "Thank you for your feedback");
		default:
			return null;
		}
	}

	/** Code 5 and the package's host and path when the catalogue's version is newer, else code 7. */
	private JsonObject update(String versionName) {
		if (compareVersions(catalogue.version(), versionName) > 0) {
			JsonObject reply = reply(5, "Version " + catalogue.version() + " is available");
			reply.addProperty("result", host() + "/" + catalogue.packagePath());
			return reply;
		}
		return reply(7, "You have the latest version");
	}

	/** Code 0 with every advert when any is newer than the stamp, else code 1. */
	private JsonObject adverts(long lastModify) {
		JsonArray list = new JsonArray();
		long newest = 0;
		for (JsonObject ad : catalogue.adverts) {
			list.add(absolute(ad));
			newest = Math.max(newest, ad.get("createTime").getAsLong());
		}
		if (newest <= lastModify) {
			return reply(1, "No new adverts");
		}
		JsonObject reply = result(reply(0, "ok"), list);
		reply.addProperty("totalCount", list.size());
		return reply;
	}

	/** Code 0 with every channel when the menu changed after the stamp, else code 1. */
	private JsonObject channels(long lastModify) {
		JsonArray list = new JsonArray();
		long newest = 0;
		for (JsonObject channel : catalogue.channels) {
			list.add(channel.deepCopy());
			newest = Math.max(newest, channel.get("lastModify").getAsLong());
		}
		return newest <= lastModify ? reply(1, "The menu has not changed") : result(reply(0, "ok"), list);
	}

	/** Code 0 with the venues and their first videos when newer than the stamp, else code 1. */
	private JsonObject home(long lastModify) {
		JsonArray list = new JsonArray();
		long newest = 0;
		for (JsonObject venue : catalogue.venues) {
			List<String> ids = Catalogue.ids(venue.getAsJsonArray("videos"));
			ids = ids.subList(0, Math.min(HOME_VIDEOS, ids.size()));
			JsonObject v = new JsonObject();
			v.add("venueId", venue.get("venueId"));
			v.add("venueTitle", venue.get("venueTitle"));
			v.add("videos", videos(ids));
			list.add(v);
			newest = Math.max(newest, stamp(venue, ids));
		}
		if (newest <= lastModify) {
			return reply(1, "The home page has not changed");
		}
		JsonObject reply = result(reply(0, "ok"), list);
		reply.addProperty("lastModify", newest);
		return reply;
	}

	/** A page of a channel or venue: code 3 past the last page, code 2 when unchanged since the stamp, else code 0. */
	private JsonObject page(String venueId, long pageNumber, long lastModify) {
		JsonObject venue = catalogue.venue(venueId);
		List<String> ids = venue == null ? new ArrayList<String>() : Catalogue.ids(venue.getAsJsonArray("videos"));
		int pages = (ids.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		if (pageNumber < 1 || pageNumber > pages) {
			return reply(3, "No more videos");
		}
		int from = (int) (pageNumber - 1) * PAGE_SIZE;
		List<String> onPage = ids.subList(from, Math.min(from + PAGE_SIZE, ids.size()));
		long stamp = stamp(venue, onPage);
		if (stamp <= lastModify) {
			return reply(2, "This page has not changed");
		}
		JsonObject reply = result(reply(0, "ok"), videos(onPage));
		reply.addProperty("pageCount", PAGE_SIZE);
		reply.addProperty("totalCount", ids.size());
		reply.addProperty("lastModify", stamp);
		return reply;
	}

	/** A page of the videos whose titles hold the keyword (case-insensitive): code 0, or code 2 when none does. */
	private JsonObject search(String keyword, long pageNumber) {
		String key = keyword.toLowerCase(Locale.ROOT);
		List<String> found = new ArrayList<String>();
		for (JsonObject v : catalogue.videos.values()) {
			if (v.get("longTitle").getAsString().toLowerCase(Locale.ROOT).contains(key)
					|| v.get("shortTitle").getAsString().toLowerCase(Locale.ROOT).contains(key)) {
				found.add(v.get("videoId").getAsString());
			}
		}
		if (found.isEmpty()) {
			return reply(2, "No video matches \"" + keyword + "\"");
		}
		int from = (int) Math.min(pageNumber * SEARCH_PAGE_SIZE, found.size());
		JsonObject reply = result(reply(0, "ok"), videos(found.subList(from, Math.min(from + SEARCH_PAGE_SIZE, found.size()))));
		reply.addProperty("pageCount", SEARCH_PAGE_SIZE);
		reply.addProperty("totalCount", found.size());
		return reply;
	}

	private JsonObject playCount(String videoId) {
		JsonObject reply = reply(0, "ok");
		reply.addProperty("playCount", playCounts.get(videoId));
		return reply;
	}

	private static JsonObject unknown() {
		return reply(4, "No such video");
	}

	/** The newest stamp of a venue and the given videos of it. */
	private long stamp(JsonObject venue, List<String> ids) {
		long stamp = venue.get("lastModify").getAsLong();
		for (String id : ids) {
			stamp = Math.max(stamp, catalogue.videos.get(id).get("lastModify").getAsLong());
		}
		return stamp;
	}

	private JsonArray videos(List<String> ids) {
		JsonArray list = new JsonArray();
		for (String id : ids) {
			JsonObject v = absolute(catalogue.videos.get(id));
			v.addProperty("playCount", playCounts.get(id));
			list.add(v);
		}
		return list;
	}

	/** A copy whose catalogue-relative paths ("files/...") are absolute URLs on this server. */
	private JsonObject absolute(JsonObject o) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement value = e.getValue();
			if (value.isJsonPrimitive() && value.getAsString().startsWith("files/")) {
				value = new JsonPrimitive("http://" + host() + "/" + value.getAsString());
			}
			copy.add(e.getKey(), value);
		}
		return copy;
	}

	private static List<String> list(Map<String, List<String>> lists, String user) {
		return lists.computeIfAbsent(user, k -> new ArrayList<String>());
	}

	private static JsonObject reply(int code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("message", message);
		return reply;
	}

	private static JsonObject result(JsonObject reply, JsonElement result) {
		reply.add("result", result);
		return reply;
	}

	/** Compares dotted version names part by part as numbers, e.g. 1.10 is newer than 1.9. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A file with Content-Length; "Range: bytes=N-" gets 206 and the rest of the file. */
	private void sendFile(HttpExchange ex, String path) throws IOException {
		byte[] data = catalogue.file(path);
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			from = (int) number(range.substring(6, range.indexOf('-')));
			if (from >= data.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		ex.sendResponseHeaders(status, data.length - from);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data, from, data.length - from);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
