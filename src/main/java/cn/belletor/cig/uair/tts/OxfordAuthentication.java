/*
 * Obtains and caches a speech-service access token using client credentials. The constructor
 * fetches the first token, so construction fails with IOException if the token service cannot be
 * reached. GetAccessToken then returns the cached token, renewing it first once it is within a
 * minute of expiry. renewAccessToken posts a form body and reads the JSON reply into
 * OxfordAccessToken; only on full success does it replace the token and the expiry together.
 */
package cn.belletor.cig.uair.tts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import cn.belletor.cig.uair.app.ServerConfig;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 语音服务的访问令牌：构造时从令牌服务（ServerConfig.speechTokenServiceUrl）取得，
 * 有效期剩下不到一分钟时 GetAccessToken 重新申请。
 */
public class OxfordAuthentication {

	/** 令牌到期前多久重新申请（毫秒） */
	private static final long REFRESH_BEFORE_EXPIRY = 60 * 1000;

	private final String clientId;
	private final String clientSecret;
	private OxfordAccessToken token;
	private long expiresAt;

	public OxfordAuthentication(String clientId, String clientSecret) throws IOException {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		renewAccessToken();
	}

	public OxfordAccessToken GetAccessToken() throws IOException {
		// Example: expires_in "600" sets expiresAt to the fetch time plus 600000, so renewal
		// starts 540 seconds after the fetch. An expires_in under 60 makes every call renew.
		if (System.currentTimeMillis() >= expiresAt - REFRESH_BEFORE_EXPIRY) {
			renewAccessToken();
		}
		return token;
	}

	private void renewAccessToken() throws IOException {
		String body = "grant_type=client_credentials"
				+ "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
				+ "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8")
				+ "&scope=" + URLEncoder.encode(ServerConfig.speechServiceUrl, "UTF-8");
		byte[] data = body.getBytes("UTF-8");
		HttpsURLConnection connection = HttpsConnection
				.getHttpsConnection(ServerConfig.speechTokenServiceUrl + "/token/issueToken");
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			// A non-200 status aborts before the body is read, leaving the previous token and
			// expiry in place.
			if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				throw new IOException("token service: HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			while ((len = in.read(b)) > 0) {
				buffer.write(b, 0, len);
			}
			in.close();
			OxfordAccessToken newToken = new Gson().fromJson(buffer.toString("UTF-8"), OxfordAccessToken.class);
			// Gson returns null for an empty body and leaves missing keys null; each of these
			// cases is reported as IOException.
			if (newToken == null || newToken.access_token == null || newToken.expires_in == null) {
				throw new IOException("token service: no access_token / expires_in");
			}
			long seconds = Long.parseLong(newToken.expires_in.trim());
			// token and expiresAt are assigned only here, after every check. A failed renewal
			// therefore keeps the old values, and the next GetAccessToken call tries again.
			token = newToken;
			expiresAt = System.currentTimeMillis() + seconds * 1000;
		} catch (JsonParseException e) {
			throw new IOException("token service: " + e.getMessage());
		} catch (NumberFormatException e) {
			throw new IOException("token service: expires_in " + e.getMessage());
		} finally {
			connection.disconnect();
		}
	}
}
