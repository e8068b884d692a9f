// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.exception.DBException;

/**
 * SQLite 数据库基类：子类给出库名、版本，并实现 onCreate / onUpgrade 建表。
 * 同名的库在进程内共用一个 SQLiteOpenHelper（也就共用一个连接，事务按线程隔开）。
 */
public abstract class Database {

	private static final Map<String, Helper> HELPERS = new HashMap<String, Helper>();

	private final Helper helper;

	protected Database(String name, int version) {
		Context context = AppContextHolder.getContext();
		synchronized (HELPERS) {
			Helper h = HELPERS.get(name);
			if (h == null || h.context != context) {
				h = new Helper(context, name, version);
				HELPERS.put(name, h);
			}
			h.owner = this;
			helper = h;
		}
	}

	/** 第一次打开时建表 */
	public abstract void onCreate(SQLiteDatabase db);

	/** 版本升高时调用 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	private SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	public Cursor query(String sql, String... args) {
		return getDatabase().rawQuery(sql, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getDatabase().rawQuery(sql, args);
	}

	public void execute(String sql, Object... args) throws DBException {
		try {
			getDatabase().execSQL(sql, args == null ? new Object[0] : args);
		} catch (SQLException e) {
			throw new DBException(e.getMessage());
		}
	}

	public void execSQL(String sql, Object[] args) throws DBException {
		execute(sql, args);
	}

	public void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getDatabase().endTransaction();
	}

	private static class Helper extends SQLiteOpenHelper {
		final Context context;
		Database owner;

		Helper(Context context, String name, int version) {
			super(context, name, null, version);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			owner.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			owner.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
