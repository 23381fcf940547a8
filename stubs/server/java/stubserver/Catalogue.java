package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the content server's data: the catalogue shipped as stubserver/catalogue.json
 * (channels, home venues, videos, adverts, the latest app version) and the files it names.
 * Paths in it are relative ("files/..."); images (solid-colour PNGs), video files
 * (deterministic bytes) and the update package are made here at start-up, other files are
 * read from stubserver/files/ on the classpath.
 */
class Catalogue {

	final JsonObject root;
	final List<JsonObject> channels = new ArrayList<JsonObject>();
	final List<JsonObject> venues = new ArrayList<JsonObject>();
	final List<JsonObject> adverts = new ArrayList<JsonObject>();
	/** Videos by videoId, in catalogue order. */
	final Map<String, JsonObject> videos = new LinkedHashMap<String, JsonObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Catalogue() throws IOException {
		try (Reader in = new InputStreamReader(resource("stubserver/catalogue.json"), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(in).getAsJsonObject();
		}
		add(channels, "channels");
		add(venues, "venues");
		add(adverts, "adverts");
		for (JsonElement e : root.getAsJsonArray("videos")) {
			JsonObject v = e.getAsJsonObject();
			videos.put(v.get("videoId").getAsString(), v);
			files.put(v.get("playUrl").getAsString(), bytes(v.get("playUrl").getAsString(), root.get("videoBytes").getAsInt()));
		}
		for (JsonElement e : root.getAsJsonArray("images")) {
			JsonObject image = e.getAsJsonObject();
			files.put(image.get("path").getAsString(), png(Integer.parseInt(image.get("rgb").getAsString(), 16),
					image.get("width").getAsInt(), image.get("height").getAsInt()));
		}
		files.put(root.get("package").getAsString(), bytes(root.get("package").getAsString(), root.get("packageBytes").getAsInt()));
	}

	private void add(List<JsonObject> list, String key) {
		for (JsonElement e : root.getAsJsonArray(key)) {
			list.add(e.getAsJsonObject());
		}
	}

	String version() {
		return root.get("version").getAsString();
	}

	String packagePath() {
		return root.get("package").getAsString();
	}

	List<String> recommend() {
		return ids(root.getAsJsonArray("recommend"));
	}

	/** The venue whose id the given venue or channel id ends with (channel ids end with their venue id), or null. */
	JsonObject venue(String venueOrMenuId) {
		for (JsonObject v : venues) {
			if (venueOrMenuId.endsWith(v.get("venueId").getAsString())) {
				return v;
			}
		}
		return null;
	}

	static List<String> ids(JsonArray array) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : array) {
			ids.add(e.getAsString());
		}
		return ids;
	}

	/** The bytes of a file named by its path ("files/..."), or null when there is none. */
	byte[] file(String path) throws IOException {
		byte[] data = files.get(path);
		if (data == null) {
			InputStream in = getClass().getClassLoader().getResourceAsStream("stubserver/" + path);
			if (in != null) {
				try (InputStream i = in) {
					data = i.readAllBytes();
				}
			}
		}
		return data;
	}

	private InputStream resource(String name) throws IOException {
		InputStream in = getClass().getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new IOException("missing " + name);
		}
		return in;
	}

	/** Deterministic content for a generated file, the same for the same path on every run. */
	private static byte[] bytes(String path, int size) {
		byte[] data = new byte[size];
		new Random(path.hashCode()).nextBytes(data);
		return data;
	}

	/** A PNG of one colour. */
	private static byte[] png(int rgb, int width, int height) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				z.write(0);// filter type of the row
				for (int x = 0; x < width; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });// 8 bit RGB
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", header.toByteArray());
		chunk(o, "IDAT", pixels.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
