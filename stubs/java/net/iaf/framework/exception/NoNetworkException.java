// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.exception;

/** 当前没有可用网络 */
public class NoNetworkException extends NetworkException {
	private static final long serialVersionUID = 1L;

	public NoNetworkException() {
		super();
	}

	public NoNetworkException(String message) {
		super(message);
	}
}
