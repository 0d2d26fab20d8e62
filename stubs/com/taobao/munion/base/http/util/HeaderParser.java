/*
 * Stand-in for the Munion SDK's header helper (com.taobao.munion.base.http.util.HeaderParser):
 * the charset of the Content-Type header (HTTP's default ISO-8859-1 without one); no cache entries.
 */
package com.taobao.munion.base.http.util;

import com.taobao.munion.base.http.HttpResponse;

import java.util.Map;

public final class HeaderParser {

	private HeaderParser() {
	}

	public static String parseCharset(Map<String, String> headers) {
		String type = headers == null ? null : headers.get("Content-Type");
		if (type != null) {
			for (String part : type.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1];
				}
			}
		}
		return "ISO-8859-1";
	}

	public static Object parseCacheHeaders(HttpResponse response) {
		return null;
	}
}
