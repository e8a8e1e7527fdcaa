// Stand-in for the search site that the app calls (GlobalConstValue.website), which can't be had
// here. It serves a folder and searches the catalogue that the folder holds. Start it with a port
// and that folder:
//     java stubs/site/src/site/SiteServer.java 8080 stubs/site/www
// The app reaches it through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=the
// port), so it takes proxy-form request lines and answers by path:
//     /search?keyword=K&page=N  page N of the entries whose name holds K, ignoring case, 20 a page,
//                               as HTML search-item blocks with K highlighted in each name
//     /rss?keyword=K            every such entry as an XML <item>
//     any other path            the file of that path under the folder, as it is; else 404
// catalogue.txt in the folder holds one entry a line: name, size, file count and magnet link, split
// by tabs; lines starting with # are comments.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SiteServer {
	static final int PAGE_SIZE = 20;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
	}

	/** Starts serving folder on the loopback port (0 picks a free one). */
	public static HttpServer start(int port, final Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				answer(exchange, folder);
			}
		});
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, Path folder) throws IOException {
		URI uri = exchange.getRequestURI();
		Map<String, String> query = parseQuery(uri.getRawQuery());
		Pattern keyword = Pattern.compile(Pattern.quote(query.getOrDefault("keyword", "")),
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		StringBuilder body = new StringBuilder();
		String type = "text/html; charset=utf-8";
		if (uri.getPath().equals("/search")) {
			List<String[]> found = find(folder, keyword);
			int page = Integer.parseInt(query.getOrDefault("page", "1"));
			body.append("<html><head><meta charset=\"utf-8\"></head><body>\n");
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
				String[] entry = found.get(i);
				body.append("<div class=\"search-item\"><div class=\"item-title\"><h3><a href=\"/detail/")
						.append(i).append("\" target=\"_blank\">").append(keyword.matcher(entry[0]).replaceAll("<span class='highlight'>$0</span>"))
						.append("</a></h3></div><div class=\"item-bar\">")
						.append("<span>大小: </span><span class=\"list-value\">").append(entry[1]).append("</span> ")
						.append("<span>文件数: </span><span class=\"list-value\">").append(entry[2]).append("</span> ")
						.append("<a href=\"").append(entry[3]).append("\">磁力链接</a></div></div>\n");
			}
			body.append("</body></html>\n");
		} else if (uri.getPath().equals("/rss")) {
			type = "text/xml; charset=utf-8";
			body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss><channel>\n");
			for (String[] entry : find(folder, keyword)) {
				body.append("<item><title>").append(entry[0]).append("</title><size>").append(entry[1])
						.append("</size><url>").append(entry[3]).append("</url></item>\n");
			}
			body.append("</channel></rss>\n");
		} else {
			Path file = folder.resolve(uri.getPath().substring(1));
			if (!Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			type = URLConnection.guessContentTypeFromName(file.toString());
			send(exchange, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
			return;
		}
		send(exchange, type, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	/** The catalogue entries whose name keyword (a case-blind pattern) finds, in catalogue order. */
	static List<String[]> find(Path folder, Pattern keyword) throws IOException {
		List<String[]> found = new ArrayList<>();
		Path catalogue = folder.resolve("catalogue.txt");
		if (Files.isRegularFile(catalogue)) {
			for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
				String[] entry = line.split("\t");
				if (!line.startsWith("#") && entry.length == 4 && keyword.matcher(entry[0]).find()) {
					found.add(entry);
				}
			}
		}
		return found;
	}
}
