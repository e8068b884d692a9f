/*
 * Sums file sizes under a directory recursively and renders a byte count as text in steps of 1024,
 * with two decimals from KB upward.
 */
package cn.belletor.cig.uair.util;

import java.io.File;
import java.math.BigDecimal;

public class CacheSizeUtils {

	// 取得文件夹大小
	public static long getDirectorySize(File f) {
		long size = 0;
		try {
			// listFiles returns null for a plain file or an unreadable path; the resulting
			// exception is caught and the sum reached so far is returned.
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getDirectorySize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	// 转换文件大小
	public static String formatSize(double fileS) {
		String fileSizeString = "";
		String wrongSize = "0";
		// Exactly zero returns "0" with no unit.
		if (fileS == 0) {
			return wrongSize;
		} else {
			double result = fileS / 1024;
			if (result < 1) {
				// Below 1024 the raw double is concatenated, so 512 gives "512.0Byte".
				fileSizeString = fileS + "Byte";
				return fileSizeString;
			}

			result = result / 1024;
			if (result < 1) {
				// Example: 1536 bytes divides once to 1.5, the second division is under 1, so the
				// text is 1536/1024 rounded half up, "1.50KB".
				fileSizeString = new BigDecimal(Double.toString(fileS / 1024)).setScale(2,
						BigDecimal.ROUND_HALF_UP).toPlainString()
						+ "KB";
				return fileSizeString;
			}
			result = result / 1024;
			if (result < 1) {
				fileSizeString = new BigDecimal(Double.toString(fileS / (1024 * 1024))).setScale(2,
						BigDecimal.ROUND_HALF_UP).toPlainString()
						+ "MB";
				return fileSizeString;
			}

			result = result / 1024;
			if (result < 1) {
				fileSizeString = new BigDecimal(Double.toString(fileS / (1024 * 1024 * 1024))).setScale(2,
						BigDecimal.ROUND_HALF_UP).toPlainString()
						+ "GB";
				return fileSizeString;
			} else {
				// At 1024 GB or more, result has already been divided four times, so it is the TB
				// count itself.
				fileSizeString = new BigDecimal(result).setScale(2,
						BigDecimal.ROUND_HALF_UP).toPlainString()
						+ "TB";
				return fileSizeString;
			}
		}
	}

}
