/*
 * Makes a smaller copy of an image for upload. It reads only the size first, decodes at a
 * power-of-two sample size, scales down to maxWidth if the result is still wider, and writes the
 * copy next to the original.
 */
package com.syrevio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 */
public class ImageCompress {

	/**
	 * 将图片按比例缩小到maxWidth宽（不比它宽时保持原尺寸），另存为同目录下的"原名_upload.扩展名"文件
	 * 
	 * @param path
	 * @param maxWidth
	 * @return 新文件的路径
	 * @throws IOException
	 */
	public static String getThumbUploadPath(String path, int maxWidth)
			throws IOException {
		// 先只读尺寸，按2的倍数降采样解码，避免大图占用过多内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the next halving would still be at least maxWidth wide.
		// For example, with a width of 3000 and maxWidth 800: 3000/2 = 1500 ≥ 800 gives 2, then
		// 3000/4 = 750 < 800 stops, so the decode is 1500 wide.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		if (bitmap.getWidth() > maxWidth) {
			// Integer division keeps the aspect ratio, rounding down; for example, 1500x1000 at
			// maxWidth 800 gives a height of 533.
			int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
		}

		int dot = path.lastIndexOf(".");
		String suffix = path.substring(dot + 1);
		String newPath = path.substring(0, dot) + "_upload." + suffix;
		FileOutputStream fos = new FileOutputStream(new File(newPath));
		try {
			// A png suffix in any letter case stays PNG; every other suffix is written as JPEG at
			// quality 90.
			bitmap.compress(suffix.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, fos);
		} finally {
			fos.close();
		}
		return newPath;
	}
}
