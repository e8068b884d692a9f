/*
 * Blurs a bitmap, in place or on a copy. All pixels are read into an int array, boxBlur runs along
 * rows and then columns twice, and the result is written back. Repeated box averages approximate a
 * Gaussian blur.
 */
package cn.belletor.cig.uair.util;

import android.graphics.Bitmap;

/**
 * 位图模糊：对每个通道（含透明度）先横向、再纵向做半径为 radius 的盒式平均，重复两遍
 */
public class FastBlur {

	public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// The input changes only when reuse is allowed and it is mutable; otherwise an ARGB_8888
		// copy is blurred.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, temp, w, h, radius, 1, w);
			boxBlur(temp, pixels, h, w, radius, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向做滑动平均：lines 条线，每条 length 个像素；step 为线内相邻像素的间隔，lineStep 为相邻线的间隔
	 */
	private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
		// Example with radius 1: the window is 3, and the first pixel of a line averages p0, p0
		// and p1, because index -1 clamps to 0.
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// 窗口超出边缘的部分取边缘像素
			for (int i = -radius; i <= radius; i++) {
				int c = src[base + clamp(i, length) * step];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Each channel average is truncated. The running sum then drops the pixel leaving
				// the window and adds the one entering it, so a line costs linear time whatever
				// the radius.
				dst[base + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
				int out = src[base + clamp(i - radius, length) * step];
				int in = src[base + clamp(i + radius + 1, length) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
