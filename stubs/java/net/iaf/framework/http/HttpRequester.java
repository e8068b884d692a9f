// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.TimeoutException;

/**
 * HTTP GET：参数按 key=value 编码后接在 url 上（参数为空时按原 url 请求）。
 * 超时抛 TimeoutException，其它 IO 错误抛 NetworkException。
 */
public class HttpRequester {

	private static final int TIMEOUT_MILLIS = 30 * 1000;

	public HttpResult request(String url, Map<String, String> params) throws NetworkException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + query(url, params)).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setDoInput(true);
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? null : read(in);
			return new HttpResult(String.valueOf(code), body);
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(e.getMessage());
		} catch (IOException e) {
			throw new NetworkException(e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String query(String url, Map<String, String> params) throws UnsupportedEncodingException {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(url.indexOf('?') < 0 ? "?" : "&");
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 1) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
