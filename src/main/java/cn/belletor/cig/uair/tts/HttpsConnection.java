/*
 * Opens a URLConnection for the given string and casts it to HttpsURLConnection, so a non-https
 * scheme fails with ClassCastException.
 */
package cn.belletor.cig.uair.tts;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Utility methods to open an HttpsURLConnection.
 */
public class HttpsConnection {

	public static HttpsURLConnection getHttpsConnection(String uriString)
			throws IOException {
		URL url = new URL(uriString);
		return (HttpsURLConnection) url.openConnection();
	}
}
