// Replacement for the in-house framework net.iaf.framework (small working version, members its callers use).
package net.iaf.framework.imgload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程把 url 的图片载入 ImageView：先查内存缓存，再查磁盘缓存，最后下载。
 * 图片按 imageSize 像素缩小解码；ImageView 已被复用到别的 url 时不再设置旧图。
 */
public class ImageFetcher {
	private static final String TAG = "ImageFetcher";
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context context;
	private final int imageSize;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LruCache<String, Bitmap> memCache;
	private File diskCacheDir;
	private boolean fadeIn = true;
	private volatile boolean exitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		this.context = context.getApplicationContext();
		this.imageSize = imageSize;
	}

	public void addImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		diskCacheDir = params.diskCacheDir;
	}

	public void setImageCache(ImageCacheParams params) {
		addImageCache(params);
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/** 为 true 时尚未开始的加载直接放弃 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	/** cacheOnDisk 为 true 时下载的图片也写入磁盘缓存 */
	public void loadImage(final String url, final ImageView imageView, final boolean cacheOnDisk) {
		if (url == null || imageView == null) {
			return;
		}
		imageView.setTag(url);
		Bitmap cached = memCache == null ? null : memCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (exitTasksEarly) {
					return;
				}
				final Bitmap bitmap = fetch(url, cacheOnDisk);
				if (bitmap == null) {
					return;
				}
				if (memCache != null) {
					memCache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
							if (fadeIn) {
								imageView.setAlpha(0f);
								imageView.animate().alpha(1f).setDuration(200).start();
							}
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url, boolean cacheOnDisk) {
		File file = diskCacheDir == null ? null : new File(diskCacheDir, key(url));
		try {
			byte[] data;
			if (file != null && file.exists()) {
				data = readAll(new FileInputStream(file));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				if (file != null && cacheOnDisk) {
					diskCacheDir.mkdirs();
					OutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
			}
			return decode(data);
		} catch (IOException e) {
			Log.w(TAG, "load " + url + ": " + e);
			return null;
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= imageSize && options.outHeight / (sample * 2) >= imageSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String key(String url) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return new BigInteger(1, md5.digest(url.getBytes("UTF-8"))).toString(16);
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		} catch (IOException e) {
			return String.valueOf(url.hashCode());
		}
	}

	/** 磁盘缓存在下载时已写入文件，这里没有待写的内容 */
	public void flushCache() {
	}

	/** 释放内存缓存 */
	public void closeCache() {
		if (memCache != null) {
			memCache.evictAll();
		}
	}

	/** 清空内存与磁盘缓存 */
	public void clearCache() {
		closeCache();
		File[] files = diskCacheDir == null ? null : diskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
