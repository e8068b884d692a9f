// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.http;

/** HTTP 应答：状态码（字符串，如 "200"）与正文 */
public class HttpResult {
	private final String statusCode;
	private final String body;

	public HttpResult(String statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
