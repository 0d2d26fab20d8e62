/*
 * Stand-in for the Munion SDK's digest helper (com.taobao.munion.base.DigestUtil), which signs the
 * ad request's query (header CS): the hex MD5 of the UTF-8 text.
 */
package com.taobao.munion.base;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class DigestUtil {

	private DigestUtil() {
	}

	public static String digest(String text) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, md5));
	}
}
