// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.exception;

/** 服务器返回错误 */
public class ServerException extends NetworkException {
	private static final long serialVersionUID = 1L;

	public ServerException() {
		super();
	}

	public ServerException(String message) {
		super(message);
	}
}
