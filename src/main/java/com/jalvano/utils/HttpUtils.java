/*
 * A blocking HTTP client over HttpURLConnection. The public methods build a body and a content
 * type, and all of them go through request. request POSTs when a body is given and GETs otherwise,
 * then returns the whole response decoded with the given charset.
 */
package com.jalvano.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求工具：返回响应内容，连接失败或非2xx状态时抛出异常
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * POST JSON 文本
	 */
	public static String postUrl(String url, String body) throws Exception {
		return request(url, "application/json; charset=utf-8", body == null ? "" : body, "utf-8");
	}

	/**
	 * POST 表单参数
	 */
	public static String postUrl(String url, Map<String, String> params, String charset) throws Exception {
		// Pairs are joined in the map's iteration order, so {a: "x y"} becomes a=x+y. A null map
		// gives an empty body, which is still sent as a POST.
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
			}
		}
		return request(url, "application/x-www-form-urlencoded; charset=" + charset, sb.toString(), charset);
	}

	/**
	 * GET
	 */
	public static String getUrl(String url) throws Exception {
		return request(url, null, null, "utf-8");
	}

	private static String request(String url, String contentType, String body, String charset) throws Exception {
		// 地址中的空格和中文按UTF-8编码，?&= 不变
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) new URL(new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
				u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				byte[] bytes = body.getBytes(charset);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// A fixed length sends a Content-Length header and streams the bytes instead of
				// buffering or chunking them.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200–299 throws before the body is read, so callers never receive
			// an error page as content.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), charset);
		} finally {
			// Runs on success and on every exception, releasing the connection either way.
			conn.disconnect();
		}
	}
}
