// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.exception;

/** 服务器返回的JSON无法解析 */
public class JsonServerException extends ServerException {
	private static final long serialVersionUID = 1L;

	public JsonServerException() {
		super();
	}

	public JsonServerException(String message) {
		super(message);
	}
}
