/*
 * Converts strings to and from Base64 text through UTF-8 bytes using Android's Base64 codec. Empty
 * input gives an empty string in both directions.
 */
package com.simple.diswim.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64转码、解码工具类
 */
public class Base64Trans {

	/**
	 * 转码
	 * @param oriStr 原始字符串
	 * @return 转成Base64的字符串
	 */
	public static String encodeStr(String oriStr){
		String retStr = "";
		
		if (!(oriStr.equals(""))) {
			try {
				// The DEFAULT flag wraps long output across lines and ends it with a newline.
				retStr = Base64.encodeToString(oriStr.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return retStr;
	}
	
	/**
	 * 解码
	 * @param encodeStr 转成Base64的字符串
	 * @return 原始字符串
	 */
	public static String decodeStr(String encodeStr){
		String retStr = "";
		
		if (!(encodeStr.equals(""))) {
			try {
				// Malformed Base64 throws IllegalArgumentException, which this catch block does
				// not handle.
				byte[] b = Base64.decode(encodeStr, Base64.DEFAULT);
				retStr = new String(b, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return retStr;
	}
}
