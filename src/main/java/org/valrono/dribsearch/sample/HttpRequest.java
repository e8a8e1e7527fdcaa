package org.valrono.dribsearch.sample;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the site at GlobalConstValue.website. Each makes one GET and returns the body; a
 * failure, an error status included, throws.
 */
public class HttpRequest {

	/**
	 * Page page of the results for a keyword that the caller has already URL-encoded.
	 */
	public static String SearchMoreResult(int page, String encodedKeyword) throws IOException {
		return GetString(GlobalConstValue.website + "/search?keyword=" + encodedKeyword + "&page=" + page);
	}

	/**
	 * The second source's XML items for a keyword, which is encoded here.
	 */
	public static String SearchStringResult(String keyword) throws IOException {
		return GetString(GlobalConstValue.website + "/rss?keyword=" + MainActivity.toURLEncoded(keyword));
	}

	public static String GetString(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
