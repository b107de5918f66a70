/*
 * MD5-hashes the UTF-8 bytes of a string and turns bytes into upper-case hex, two characters per
 * byte.
 */
package com.baidu.xcloud.account.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5摘要
 * 
 */
public class MD5Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] digest(String src) {
		try {
			return MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// High nibble first, then low; the mask undoes sign extension, so byte -85 (0xAB)
			// gives 10 and 11, that is "AB".
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
