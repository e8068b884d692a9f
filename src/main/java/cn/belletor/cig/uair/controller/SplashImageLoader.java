/*
 * Downloads and decodes the splash screen image, with static helpers that pick an image size and
 * read the current and next solar terms. loadSplashPic runs a named background task that builds
 * the image URL from the size and image name through DeviceInfo. It then downloads the bytes over
 * HTTP and decodes them into a Bitmap that is handed to the callback. Any download or decode
 * failure turns into a null bitmap instead of an error.
 */
package cn.belletor.cig.uair.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.util.LunarCalendar;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.TimeoutException;

/**
 * 获取splash启动页面
 * 
 */
public class SplashImageLoader extends AsyncRequest {
	private Context context;
	public SplashImageLoader(Context mContext){
		this.context=mContext;
	}


	public static String getTodaySolarTerm(){
		Calendar calendar = Calendar.getInstance();
		LunarCalendar lunarCalendar = new LunarCalendar(calendar.getTimeInMillis());
		return lunarCalendar.getTodaySolarTerm();
	}
	public static String getScreenSize(Activity activity){
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen density picks one of three fixed sizes: 480 dpi or more gives 1080x1920, 320 to
		// 479 gives 768x1280, and lower densities such as 240 give 480x800.
		if (metric.densityDpi >= 480) {
			return "1080x1920";
		} else if (metric.densityDpi >= 320) {
			return "768x1280";
		} else {
			return "480x800";
		}
	}

	public static String getNextSolarTerm(){
		Calendar calendar = Calendar.getInstance();
		LunarCalendar lunarCalendar = new LunarCalendar(calendar.getTimeInMillis());
		return lunarCalendar.getNextSolarTerm();
	}

	/**
	 * Reads the whole response body into memory in 1024-byte chunks; only status 200 counts as
	 * success, and any other status raises NetworkException.
	 */
	private byte[] downloadBytes(String content) throws NetworkException {
		LogUtil.log("SPLASHUrl:" + content);
		HttpURLConnection conn = null;
		try {

			URL url = new URL(content);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Both limits are 30 seconds; a timeout becomes TimeoutException, other IO errors
			// become NetworkException, and the finally block disconnects in every case.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000); 
			conn.setDoInput(true); 
			
			if (conn.getResponseCode() == 200) { 
				InputStream inputStream = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            byte[] buffer = new byte[1024];
	            int len;
	            while ((len = bis.read(buffer)) != -1) {
	                baos.write(buffer, 0, len);
	            }
	            byte[] bytes = baos.toByteArray();
	            bis.close();
	            baos.close();

				return bytes;
			} else { 
				throw new NetworkException();
			}
		} catch (SocketTimeoutException e) {
			LogUtil.log("HeatMapHis请求启动页面超时!!");
			throw new TimeoutException();
		} catch (IOException e) {
			throw new NetworkException();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	/**
	 * 获取splash图片流
	 */
	public  Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		try {	
			// Exceptions from downloadBytes are swallowed, so callers see only a null bitmap;
			// BitmapFactory.decodeByteArray also returns null for bytes it cannot decode.
			byte[] data = downloadBytes(url);
			if(data!=null)
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}catch(Exception e){

		}
		return bitmap;

	} 
	/**
	 * 异步获取splash图片
	 */
	public void loadSplashPic(Callback<Bitmap> callback,String imageUrl,String size) {
		executeTask("get_Splash_Pic", callback, new Task<String, Bitmap>() {
			@Override
			public Bitmap run(String... s) {
				// The task receives imageUrl as s[0] and size as s[1], and getImageUrl takes them
				// in reverse order, size first.
				return loadBitmap(DeviceInfo.getImageUrl(s[1],s[0]));
			}
		}, imageUrl,size);
	}
}
