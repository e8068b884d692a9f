// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.exception;

/** 设置为仅WiFi下更新，当前不是WiFi网络 */
public class NoWiFiNetworkException extends NetworkException {
	private static final long serialVersionUID = 1L;

	public NoWiFiNetworkException() {
		super();
	}

	public NoWiFiNetworkException(String message) {
		super(message);
	}
}
