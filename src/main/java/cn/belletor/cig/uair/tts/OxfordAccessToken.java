/*
 * Plain holder for access-token response fields, every one kept as a string.
 */
package cn.belletor.cig.uair.tts;

public class OxfordAccessToken {
	public String token_type;
	public String access_token;
	public String expires_in;
	public String scope;
}
