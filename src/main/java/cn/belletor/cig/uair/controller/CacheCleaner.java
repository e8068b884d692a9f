/*
 * clearCache empties tb_cache and then deletes everything under the app cache directory. A
 * database error is only logged, so the file deletion still runs. deleteFiles empties each
 * subdirectory before deleting it, because File.delete removes only empty directories. The cache
 * directory itself is kept.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.dao.DatabaseHelper;

import java.io.File;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.db.Database;
import net.iaf.framework.exception.DBException;

/**
 * 清除缓存：数据库中的接口缓存 tb_cache 和应用缓存目录下的文件（图片等）。
 * 足迹、插件等用户数据不在缓存之列。
 */
public class CacheCleaner {

	private Database db = new DatabaseHelper();

	public void clearCache() {
		try {
			db.execute("DELETE FROM tb_cache;");
		} catch (DBException e) {
			e.printStackTrace();
		}
		deleteFiles(AppContextHolder.getContext().getCacheDir());
	}

	private void deleteFiles(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file);
			}
			file.delete();
		}
	}
}
