/*
 * Builds Universal Image Loader display options, loads and rescales bitmaps through a
 * TheCacheUtils cache, derives thumbnail and secondary paths, tints a layout by type, shortens
 * text, sorts lists of maps and reads and applies EXIF rotation. getImage takes its stream from
 * getFileInputStream, which reads the cache and, on a miss, downloads into it before reading
 * again. The static fields are shared by every caller: typeArray is filled once by changeColor,
 * and imgIndex advances on each successful getImage.
 */
package com.syrevio.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.syrevio.android.ui.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageLoaderUtils {

	private static String[] typeArray;
	/**
	 * Starts at 1, so the first successful getImage shrinks by one pixel and the next grows by
	 * one: 100x100 requested gives 99x99, then 101x101, then 99x99; it advances only on success,
	 * so failures do not flip the turn.
	 */
	private static int imgIndex = 1;
	/** 屏幕宽度 */
	public static int screenWidth;
	/** 屏幕高度 */
	public static int screenHeight;

	/**
	 * 普通图片URL解析配置
	 * 
	 * @return
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		// Each call builds a new options object; a rounded displayer with radius 0 keeps corners
		// square, and RGB_565 keeps no alpha and uses two bytes per pixel.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo_loading)
				.showImageForEmptyUri(R.drawable.photo_address_failure)
				.showImageOnFail(R.drawable.photo_failure).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 缩略图URL解析配置
	 * 
	 * @return
	 */
	public static DisplayImageOptions getThumbDisplayImageOptions() {
		// Same settings as getDisplayImageOptions, with the thumbnail variants of the three
		// placeholder drawables.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photo_thumb_loading)
				.showImageForEmptyUri(R.drawable.photo_thumb_ars)
				.showImageOnFail(R.drawable.photo_thumb_failure)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 加载图片（优先读取缓存），成功后交替缩放为+1px或-1px的尺寸，失败时返回默认的缩略图失败图片
	 * 
	 * @param imgUrl
	 * @param cacheUtil
	 * @param activity
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 */
	public static Bitmap getImage(String imgUrl, TheCacheUtils cacheUtil,
			Activity activity, int imageWidth, int imageHeight) {

		// Null when both the cache read and the download fail; decodeStream then returns null and
		// the failure drawable is used below.
		InputStream fis = getFileInputStream(imgUrl, cacheUtil);
		Bitmap bit = BitmapFactory.decodeStream(fis);

		if (cacheUtil.fileInput != null) {
			try {
				cacheUtil.fileInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bit != null) {
			// Even turns add one pixel to each side, odd turns remove one, so a width or height of
			// 1 becomes 0, which createScaledBitmap rejects; sizes must be at least 2.
			if (imgIndex % 2 == 0) {
				bit = Bitmap.createScaledBitmap(bit, imageWidth + 1,
						imageHeight + 1, true);
			} else {
				bit = Bitmap.createScaledBitmap(bit, imageWidth - 1,
						imageHeight - 1, true);
			}
			imgIndex++;
		} else {
			// Decoding failed: the thumbnail failure drawable's bitmap is returned at the
			// resource's own size, not scaled to the request.
			bit = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.photo_thumb_failure)).getBitmap();
		}
		return bit;
	}

	/**
	 * 从缓存读取图片流，缓存中没有时从URL下载并写入缓存后再读取
	 * 
	 * @param imgUrl
	 * @param cacheUtil
	 * @return
	 */

	public static InputStream getFileInputStream(String imgUrl,
			TheCacheUtils cacheUtil) {
		InputStream fis = null;
		try {
			String imgName = cacheUtil.getFileName(imgUrl);
			fis = cacheUtil.readFile(imgName);
			// Cache miss: the body is stored under the same cache name and read back, so the
			// returned stream comes from the cache rather than the connection.
			if (fis == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl)
						.openConnection();
				try {
					conn.connect();
					InputStream is = conn.getInputStream();
					cacheUtil.writeFile(is, imgName);
					fis = cacheUtil.readFile(imgName);
					is.close();
				} finally {
					// also when the download or the cache write fails
					conn.disconnect();
				}
			}

		} catch (IOException e) {
			// Any I/O failure is printed, and fis is returned as it stood, null if the cache had
			// nothing yet.
			e.printStackTrace();
		}
		return fis;
	}

	/**
	 * 设置缩略图的存储地址
	 * 
	 * @param url
	 * @return
	 */
	public static String thumbnailPath(String url) {
		// Needs a '/' with a '.' after it; "a/b/photo.jpg" gives "a/b/Thumbnail/photo_thumb.jpg"
		// with '/' as the separator; other input makes the substring bounds invalid and throws.
		String dirPath = url.substring(0, url.lastIndexOf("/"));
		String fileName = url.substring(url.lastIndexOf("/") + 1,
				url.lastIndexOf("."));
		String formatName = url.substring(url.lastIndexOf("."), url.length());

		return dirPath + File.separator + "Thumbnail" + File.separator
				+ fileName + "_thumb" + formatName;
	}

	/**
	 * 设置标准图的存储地址
	 * 
	 * @param url
	 * @return
	 */
	public static String secondaryPath(String url) {
		String dirPath = url.substring(0, url.lastIndexOf("/"));
		String fileName = url.substring(url.lastIndexOf("/") + 1,
				url.lastIndexOf("."));
		String formatName = url.substring(url.lastIndexOf("."), url.length());

		return dirPath + File.separator + "Secondary" + File.separator
				+ fileName + "_secondary" + formatName;
	}

	public static void changeColor(Activity activity, LinearLayout poi,
			String type) {
		// Loaded once and kept for the process, so later calls reuse the strings from the first
		// Activity's resources.
		if (typeArray == null) {
			typeArray = activity.getResources().getStringArray(R.array.eType);
		}

		// The position of type in the array picks the color: positions 0 to 8 map to the nine
		// colors below, any later position to white; a type not found leaves the background
		// unchanged, and only the first match counts.
		for (int i = 0; i < typeArray.length; i++) {
			if (typeArray[i].equals(type)) {
				if (i == 0) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_yellow));
				} else if (i == 1) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_green));
				} else if (i == 2) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_orange));
				} else if (i == 3) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_red));
				} else if (i == 4) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_blue));
				} else if (i == 5) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_grey));
				} else if (i == 6) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_pink));
				} else if (i == 7) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_brown));
				} else if (i == 8) {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.back_darkgreen));
				} else {
					poi.setBackgroundColor(activity.getResources().getColor(
							R.color.white));
				}
				break;
			}
		}
	}

	/**
	 * 文字长度达到限制时截断并追加省略号
	 * 
	 * @param text
	 * @param limitCount
	 * @return
	 */
	public static String changeWord(String text, int limitCount) {

		// Text exactly limitCount long is cut too: "abcde" with limit 5 becomes "abcd...", seven
		// characters; limitCount must be at least 1.
		if (text.length() >= limitCount) {
			text = text.substring(0, limitCount - 1) + "...";
		}
		return text;
	}

	@SuppressLint("DefaultLocale")
	public ArrayList<LinkedHashMap<String, String>> sortMapStringString(
			ArrayList<LinkedHashMap<String, String>> sortList,
			final String conditions) {
		// Sorts in place in descending, lowercased order of the value under conditions, since arg1
		// is compared with arg0: "apple" and "Banana" end as "Banana", "apple". Every map needs a
		// non-null value under that key.
		Collections.sort(sortList,
				new Comparator<Map<String, String>>() {
					@SuppressLint("DefaultLocale")
					@Override
					public int compare(Map<String, String> arg0,
							Map<String, String> arg1) {

						return arg1.get(conditions).toLowerCase()
								.compareTo(arg0.get(conditions).toLowerCase());
					}
				});
		return sortList;
	}

	@SuppressLint("DefaultLocale")
	public ArrayList<LinkedHashMap<String, Object>> sortMapStringObject(
			ArrayList<LinkedHashMap<String, Object>> sortList,
			final String conditions) {
		// Same order as sortMapStringString; the value under conditions is cast to String, so it
		// must be one.
		Collections.sort(sortList,
				new Comparator<Map<String, Object>>() {
					@SuppressLint("DefaultLocale")
					@Override
					public int compare(Map<String, Object> arg0,
							Map<String, Object> arg1) {

						return ((String) arg1.get(conditions)).toLowerCase()
								.compareTo(
										((String) arg0.get(conditions))
												.toLowerCase());
					}
				});
		return sortList;
	}

	/**
	 * 如果仅仅只设置了ImageView的MaxWidht，则可以根据比例来计算MaxHeight
	 * 
	 * @param maxWidth
	 * @param is
	 * @return
	 */
	public static int computeHeight(int maxWidth, InputStream is) {
		// The whole image is decoded just to read its size; maxWidth 300 with an 800x600 image
		// gives 300*600/800 = 225, and integer division drops any fraction.
		Bitmap b = BitmapFactory.decodeStream(is);
		int imageHeight = b.getHeight(); // 获取原尺寸
		int imageWidth = b.getWidth(); // 获取原尺寸
		return maxWidth * imageHeight / imageWidth;

	}

	/**
	 * 读取图片EXIF信息中的旋转角度
	 * 
	 * @param path
	 * @return
	 */
	public int readPicDegree(String path) {
		// 读取图片中相机方向信息
		int degree = 0;
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An unreadable file leaves ei null and the result 0; orientations other than the three
		// rotations, mirrored ones included, also give 0.
		if (ei != null) {
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}

		return degree;
	}

	/**
	 * Takes degrees such as readPicDegree returns; createBitmap makes a new bitmap sized to the
	 * rotated bounds, so 90 or 270 swaps width and height.
	 */
	public Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate); // 旋转角度
		// 调整方向
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

}
