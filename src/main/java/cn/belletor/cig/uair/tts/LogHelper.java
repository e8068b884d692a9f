/*
 * Appends text records to log files under uair/TTS on external storage, either one file per day
 * named TTSLog_ plus the yyyyMMdd date, or a file the caller names. Each infoSaveToSD overload
 * ensures the folder exists, reads the whole current file, and appends a separator and its record.
 * It then rewrites the file from the start. playInfo stamps records with the current time and a
 * Timing or realTime label. A single shared instance comes from getInstance.
 */
package cn.belletor.cig.uair.tts;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class LogHelper {

	private static LogHelper sInstance = null;
	private static String sPath = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "uair" + File.separator + "TTS";

	/**
	 * Static switch gating every infoSaveToSD overload; it is set to true here.
	 */
	private static Boolean sIsWrite = true;

	private String getFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());
		return "TTSLog_" + date + ".txt";
	}

	public static LogHelper getInstance() {
		if (sInstance == null) {
			sInstance = new LogHelper();
		}
		return sInstance;
	}

	private boolean isFileExists(String path) {

		File file = new File(path);

		if (file.exists())
			return true;

		return false;
	}

	private boolean isFolderExists(String strFolder) {

		File file = new File(strFolder);

		// Returns true when the folder already exists or mkdirs succeeds. The overloads call it
		// only for its side effect and ignore the result.
		if (!file.exists())
			if (file.mkdirs())
				return true;
			else
				return false;
		return true;
	}

	private String playInfo(Boolean isPlaying) {

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());

		// true labels the record "Timing", false labels it "realTime".
		if (isPlaying)
			return "******************************\r\n" + "play status : "
					+ "Timing \r\n" + "play time : " + date + "\r\n";
		else
			return "******************************\r\n" + "play status : "
					+ "realTime \r\n" + "play time : " + date + "\r\n";
	}

	public void infoSaveToSD(Boolean isPlaying) {

		if (sIsWrite) {

			isFolderExists(sPath);

			String path = sPath + File.separator + getFileName();
			String strSDRead = "";
			strSDRead = isFileExists(path) ? readSDFile(path) : "";
			// A read failure returns null, and the write is then skipped, so an unreadable log is
			// not replaced by a file holding only the new record.
			if (strSDRead == null)
				return;

			strSDRead += playInfo(isPlaying);

			File file = new File(path);

			try {
				// FileOutputStream truncates, so the file becomes the old text plus the new
				// record. Write errors are swallowed.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(strSDRead.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
			}
		}
	}

	public void infoSaveToSD(String strWrite) {

		if (sIsWrite) {

			isFolderExists(sPath);

			String path = sPath + File.separator + getFileName();
			String strSDRead = "";
			strSDRead = isFileExists(path) ? readSDFile(path) : "";
			if (strSDRead == null)
				return;

			StringBuilder sb = new StringBuilder(strSDRead);
			sb.append("******************************\r\n").append(strWrite);
			strSDRead = sb.toString();

			File file = new File(path);

			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(strSDRead.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
			}
		}
	}

	public void infoSaveToSD(String info, Boolean isPlaying) {

		if (sIsWrite) {
			isFolderExists(sPath);
			
			String path = sPath + File.separator + getFileName();
			String strSDRead = "";
			strSDRead = isFileExists(path) ? readSDFile(path) : "";
			if (strSDRead == null)
				return;

			strSDRead += playInfo(isPlaying);

			StringBuilder sb = new StringBuilder(strSDRead);

			sb.append("\r\n").append(info);
			strSDRead = sb.toString();

			File file = new File(path);

			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(strSDRead.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
			}
		}
	}
	
	public void infoSaveToSD(String fileName, String info) {

		if (sIsWrite) {
			isFolderExists(sPath);
			// Uses the caller's file name in place of the dated one, in the same folder.
			String path = sPath + File.separator + fileName;

			String strSDRead = "";
			strSDRead = isFileExists(path) ? readSDFile(path) : "";
			if (strSDRead == null)
				return;

			StringBuilder sb = new StringBuilder(strSDRead);
			sb.append("******************************\r\n").append(info);
			strSDRead = sb.toString();

			File file = new File(path);

			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(strSDRead.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
			}
		}
	}

	public String readSDFile(String path) {
		String res = "";
		try {
			File file = new File(path);
			FileInputStream fin = new FileInputStream(file);
			try {
				// available() is taken as the file size and read in a single call. The bytes are
				// decoded as UTF-8, while the writers encode with the platform default charset.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
			} finally {
				fin.close();
			}
		} catch (IOException e) {
			// null, not an empty string, signals the failure to the callers.
			res = null;
		}
		return res;
	}
}
