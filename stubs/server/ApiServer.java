/*
 * Stand-in for the app's API server and file host, which can't be had here. It serves the
 * endpoints the app asks for from the data files beside it, whatever the host in the request,
 * since the app reaches it through the JVM's standard proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=PORT), so no URL in the app changes:
 *   /apis/NAME/{skip}/{count}  the JSON array of that table's rows from skip, at most count of
 *                              them, newest first where the rows have published_date
 *   /apis/getLatestAudio       the audio items, newest first
 *   /files/PATH                the files that the data links to (binary ones kept as PATH.b64)
 * Start it by hand from the project's root with: java stubs/server/ApiServer.java 8080
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	/** Each endpoint's data file in data/, one JSON object (one row) a line. */
	static final Map<String, String> TABLES = new HashMap<>();
	static {
		TABLES.put("getNews", "news");
		TABLES.put("getNotices", "notices");
		TABLES.put("getEvents", "events");
		TABLES.put("getGallery", "gallery");
		TABLES.put("getVideos", "video");
		TABLES.put("getVacancies", "vaccancy");
		TABLES.put("getEbooks", "ebooks");
		TABLES.put("getResults", "results");
		TABLES.put("getTenders", "tenders");
	}

	static final Pattern PAGE = Pattern.compile("/apis/(\\w+)/(\\d+)/(\\d+)/?");
	static final Pattern PUBLISHED = Pattern.compile("\"published_date\"\\s*:\\s*\"([^\"]*)\"");

	final Path data;
	final Path files;

	ApiServer(Path root) {
		data = root.resolve("data");
		files = root.resolve("files").toAbsolutePath().normalize();
	}

	/** Starts the server on port (0 takes a free one) on the loopback address. */
	public static HttpServer start(int port) throws IOException {
		ApiServer api = new ApiServer(Paths.get("stubs", "server"));
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", api::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			// Through a proxy the request URI is the full URL: route by its path alone.
			String path = ex.getRequestURI().getPath();
			Matcher page = PAGE.matcher(path);
			if (page.matches() && TABLES.containsKey(page.group(1))) {
				List<String> rows = rows(TABLES.get(page.group(1)));
				int skip = Math.min(Integer.parseInt(page.group(2)), rows.size());
				int end = Math.min(rows.size(), skip + Integer.parseInt(page.group(3)));
				json(ex, rows.subList(skip, end));
				return;
			}
			if (path.equals("/apis/getLatestAudio")) {
				json(ex, rows("audio"));
				return;
			}
			if (path.startsWith("/files/")) {
				Path file = files.resolve(path.substring("/files/".length())).normalize();
				byte[] body = file.startsWith(files) ? read(file) : null;
				if (body != null) {
					send(ex, 200, Files.probeContentType(file), body);
					return;
				}
			}
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The file's bytes, or null where there is none. The repository holds text files only: a
	 * binary file lies beside its name as NAME.b64 (Base64) and is read decoded.
	 */
	static byte[] read(Path file) throws IOException {
		Path encoded = Paths.get(file + ".b64");
		if (Files.isRegularFile(file)) {
			return Files.readAllBytes(file);
		}
		if (Files.isRegularFile(encoded)) {
			return Base64.getMimeDecoder().decode(Files.readAllBytes(encoded));
		}
		return null;
	}

	/** A table's rows, newest first where they have published_date, else in file order. */
	List<String> rows(String table) throws IOException {
		List<String> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(table + ".jsonl"), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				rows.add(line.trim());
			}
		}
		rows.sort(Comparator.comparing(ApiServer::published).reversed());
		return rows;
	}

	static String published(String row) {
		Matcher m = PUBLISHED.matcher(row);
		return m.find() ? m.group(1) : "";
	}

	static void json(HttpExchange ex, List<String> rows) throws IOException {
		send(ex, 200, "application/json", ("[" + String.join(",", rows) + "]")
				.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type",
				type != null ? type : "application/octet-stream");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
