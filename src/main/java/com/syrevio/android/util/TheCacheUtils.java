/*
 * Keeps text values and downloaded files as separate files in the app's cache directory, named by
 * key or by the last part of a URL. Text is written and read as UTF-8, a write replaces the whole
 * file, and deleting a missing key is not an error. readFile returns an open stream and also keeps
 * it in fileInput; each call replaces that reference, and the caller remains responsible for
 * closing the stream.
 */
package com.syrevio.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存工具类：键值文本和下载的文件都存放在应用的缓存目录中，一个键或一个文件名对应一个文件。
 */
public class TheCacheUtils {

	private File cacheDir;
	/** readFile打开的最后一个文件流，由调用者关闭 */
	public FileInputStream fileInput;

	public TheCacheUtils(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * 读取缓存的文本，没有缓存时返回null
	 * 
	 * @param key
	 * @return
	 * @throws IOException
	 */
	public String readStr(String key) throws IOException {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buff = new byte[1024];
			int len = 0;
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 1 KB reads is still decoded correctly.
			while ((len = fis.read(buff)) != -1) {
				baos.write(buff, 0, len);
			}
		} finally {
			fis.close();
		}
		return baos.toString("UTF-8");
	}

	/**
	 * 写入缓存的文本，覆盖原有的值
	 * 
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public void writeStr(String key, String value) throws IOException {
		FileOutputStream fos = new FileOutputStream(new File(cacheDir, key));
		try {
			fos.write(value.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}

	/**
	 * 删除缓存的文本
	 * 
	 * @param key
	 * @throws IOException
	 */
	public void deleteStr(String key) throws IOException {
		File file = new File(cacheDir, key);
		// A missing file counts as already deleted; only a file that exists but cannot be removed
		// throws.
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + key);
		}
	}

	/**
	 * 由URL得到缓存文件名，如 http://host/files/image/1.jpg 得到 1.jpg
	 * 
	 * @param url
	 * @return
	 */
	public String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 打开缓存的文件，流保存在fileInput中；没有缓存时返回null
	 * 
	 * @param name
	 * @return
	 * @throws IOException
	 */
	public InputStream readFile(String name) throws IOException {
		File file = new File(cacheDir, name);
		if (!file.exists()) {
			return null;
		}
		fileInput = new FileInputStream(file);
		return fileInput;
	}

	/**
	 * 将流写入缓存文件
	 * 
	 * @param is
	 * @param name
	 * @throws IOException
	 */
	public void writeFile(InputStream is, String name) throws IOException {
		FileOutputStream fos = new FileOutputStream(new File(cacheDir, name));
		try {
			byte[] buff = new byte[1024];
			int len = 0;
			// Only the cache file is closed here; the input stream stays open and belongs to the
			// caller.
			while ((len = is.read(buff)) != -1) {
				fos.write(buff, 0, len);
			}
		} finally {
			fos.close();
		}
	}

	/**
	 * 取文件的扩展名（不带"."），如 a/b/1.gif 得到 gif
	 * 
	 * @param path
	 * @return
	 */
	public String getSuffix(String path) {
		return path.substring(path.lastIndexOf(".") + 1);
	}
}
