package cn.zaldanix.hd.utils;

import java.util.regex.Pattern;

public class RegExpValidatorUtils {

	private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/?#]+[^\\s]*$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * True for an http, https or ftp address with a host.
	 */
	public static boolean isUrl(String str) {
		return str != null && URL.matcher(str).matches();
	}
}
