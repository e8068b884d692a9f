/*
 * Turns text into speech audio through a remote HTTPS synthesis endpoint. Synthesize gets a bearer
 * token and posts an SSML document that wraps the escaped text in a voice element with the given
 * locale, gender and name. It returns the whole response body as bytes in the output format named
 * by format, and each call fetches its own token and opens its own connection.
 */
package cn.belletor.cig.uair.tts;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import cn.belletor.cig.uair.app.ServerConfig;

public class TTSService {

    /**
     * The configured speech base URL plus /synthesize, built once at class load.
     */
    private static String ttsServiceUri = ServerConfig.speechServiceUrl + "/synthesize";

    // Put the Client ID and Secret here.
    private static String ClientId = "YOUR_CLIENT_ID";
    private static String ClientSecret = "YOUR_CLIENT_SECRET";

    public static byte[] Synthesize(
            String speakText,
            String format,
            String locale,
            String gender,
            String voiceName
    )throws IOException {
        OxfordAuthentication auth = new OxfordAuthentication(ClientId, ClientSecret);
        OxfordAccessToken token = auth.GetAccessToken();
        final HttpsURLConnection connection = HttpsConnection.getHttpsConnection(ttsServiceUri);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Waits up to 5 s to connect and 15 s per read; a timeout surfaces as an IOException
        // through the declared throws.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/ssml+xml");
        connection.setRequestProperty("X-Microsoft-OutputFormat", format);
        connection.setRequestProperty("Authorization", "Bearer " + token.access_token);
        connection.setRequestProperty("X-Search-AppId", "YOUR_SEARCH_APP_ID");
        connection.setRequestProperty("X-Search-ClientID", "YOUR_SEARCH_CLIENT_ID");
        connection.setRequestProperty("User-Agent", "TTSAndroid");
        connection.setRequestProperty("Accept", "*/*");

        // Build the SSML body
        String ssml = String.format(
                "<speak version='1.0' xml:lang='en-us'>" +
                        "<voice xml:lang='%s' xml:gender='%s' name='%s'>%s</voice>" +
                        "</speak>",
                locale, gender, voiceName, escapeXml(speakText));

        // Content-length counts bytes of the encoded body, which under Android's default UTF-8 can
        // exceed the character count for non-ASCII text.
        byte[] formBody = ssml.getBytes();

        connection.setRequestProperty("content-length", String.valueOf(formBody.length));
        connection.connect();
        DataOutputStream request = new DataOutputStream(connection.getOutputStream());
        request.write(formBody);
        request.flush();
        request.close ();
        InputStream input = connection.getInputStream();

        ByteArray array = new ByteArray();
        try {
            int size = 4096;
            byte[] buffer = new byte[size];
            // Copies the reply in 4096-byte chunks until read returns -1 at end of stream; the
            // finally closes the stream and the connection even if a read throws.
            while(true){
                int len = input.read(buffer, 0 , buffer.length);
                if(len <= 0)break;
                array.cat(buffer, 0, len);
            }
        } finally {
            input.close();
            connection.disconnect();
        }
        return array.getArray();

    }

    /**
     * Replaces & first so the ampersands added for < and > are not escaped twice, e.g. "a<b&c"
     * becomes "a&lt;b&amp;c"; quotes stay as they are because the text sits in element content.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
