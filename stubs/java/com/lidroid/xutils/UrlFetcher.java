// Part of the xUtils stand-in (xUtils is served by no registry): the one GET used by HttpUtils and BitmapUtils.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

class UrlFetcher {
	private static final int TIMEOUT_MS = 10000;

	// Fetches the url's body; throws IOException when the server can't be reached or answers non-2xx.
	static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			conn.disconnect();
		}
	}

	// Percent-encodes, as UTF-8 bytes, every character that is not printable ASCII (space included).
	static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		url.codePoints().forEach(cp -> {
			if (cp > 0x20 && cp < 0x7f) {
				sb.append((char) cp);
			} else {
				for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		});
		return sb.toString();
	}
}
