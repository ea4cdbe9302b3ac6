/*
 * Encodes with NO_WRAP so that the result is one line with no line breaks, and decodes with
 * DEFAULT.
 */
package com.syrevio.android.util;

import android.util.Base64;

/**
 * Base64编码工具类：文件内容以一行Base64文本上传和存入草稿箱
 */
public class Base64Utils {

	public static String encodeToString(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
