// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.exception;

/** 框架异常的基类：请求、数据库等失败都以它的子类交给回调的 onException */
public class IException extends Exception {
	private static final long serialVersionUID = 1L;

	public IException() {
		super();
	}

	public IException(String message) {
		super(message);
	}

	public IException(String message, Throwable cause) {
		super(message, cause);
	}

	/** 服务器或框架给出的出错说明，可能为 null */
	public String getErrorMessage() {
		return getMessage();
	}
}
