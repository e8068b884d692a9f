// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.imgload;

import android.content.Context;

import java.io.File;

/** 图片缓存参数：磁盘缓存目录（应用缓存目录下的子目录）与内存缓存大小 */
public class ImageCacheParams {
	final File diskCacheDir;
	/** 内存缓存大小，单位 KB */
	int memCacheSizeKb = 4 * 1024;

	public ImageCacheParams(Context context, String diskCacheDirName) {
		diskCacheDir = new File(context.getCacheDir(), diskCacheDirName);
	}

	/** 内存缓存占可用内存的比例（0.05 ~ 0.8） */
	public void setMemCacheSizePercent(Context context, float percent) {
		percent = Math.max(0.05f, Math.min(0.8f, percent));
		memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
	}
}
