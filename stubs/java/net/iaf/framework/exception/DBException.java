// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.exception;

/** 数据库操作失败 */
public class DBException extends IException {
	private static final long serialVersionUID = 1L;

	public DBException() {
		super();
	}

	public DBException(String message) {
		super(message);
	}
}
