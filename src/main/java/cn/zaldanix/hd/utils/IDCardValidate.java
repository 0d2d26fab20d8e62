/*
 * Checks an identity number by normalizing it in the constructor and validating it lazily in
 * isValid. A 15-character number is widened to 18 by inserting 19 after the first six characters
 * and appending a computed check character. isValid then requires 18 characters, 17 leading
 * digits, a matching check character and a plausible birth date. It caches its answer in
 * validResult.
 */
package cn.zaldanix.hd.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc 验证15或18位的身份证号码的有效性.
 */
public class IDCardValidate {

	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7',
			'6', '5', '4', '3', '2' };

	/**
	 * Weights for positions 0 to 16; the weighted digit sum mod 11 indexes CHECK_CODES.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9,
			10, 5, 8, 4, 2 };

	private static final Date MIN_BIRTH_DATE = new Date(-2209017600000L); // 不能小于1900-01-01

	private final String idNumber;

	/**
	 * Stays null until isValid first runs; later calls return this cached answer.
	 */
	private Boolean validResult = null;

	private Date birthDate = null;

	public IDCardValidate(final String idNumber) {
		if (idNumber != null) {
			final String id = idNumber.trim();
			if (15 == id.length()) {
				// 忽略19xx年和20xx年的区别，将其作为18位身份证处理。
				final StringBuilder sb = new StringBuilder(18);
				// The chain appends before its argument is evaluated, so computeCheckCode sees 6 +
				// 2 + 9 = 17 characters.
				sb.append(id.substring(0, 6))
						.append("19")
						.append(id.substring(6))
						.append(computeCheckCode(sb)); // 计算校验码并附加
				this.idNumber = sb.toString();
				return;
			}
			this.idNumber = id;
			return;
		}
		// A null input stays null and makes isValid return false.
		this.idNumber = idNumber;
	}

	/**
	 * 计算18位身份证号码的校验码.
	 * 
	 * @param sfzId
	 *            17位数字
	 * @return sfzId的校验码
	 */
	private static char computeCheckCode(final CharSequence sfzId) {
		int total = 0;
		for (int i = 0; i < 17; i++) {
			final char c = sfzId.charAt(i);
			total += (c - '0') * WEIGHTS[i]; // WEIGHTS[i]是位权值
		}

		// Example: first 17 digits 10000000000000000 give a total of 1 * 7 = 7, and CHECK_CODES[7]
		// is '5'.
		return CHECK_CODES[total % 11]; // 校验码
	}

	/**
	 * 取出身份证号码中的出生日期.
	 * 
	 * @return 出生日期
	 */
	private Date parseBirthDate() {
		if (birthDate == null) {
			try {
				// Any failure here is rethrown as a RuntimeException, which isValid turns into
				// false.
				birthDate = birthDateFormat().parse(getBirthDateString());
			} catch (final Exception e) {
				// 无法分解身份证号码中的日期部分，则可判为身份证无效
				throw new RuntimeException("身份证的出生日期无效");
			}
		}

		// Date不是不可变对象，需要保护。
		return new Date(birthDate.getTime());
	}

	private String getBirthDateString() {
		// Characters 6 to 13 hold the birth date as yyyyMMdd; callers must have checked the length
		// first.
		return idNumber.substring(6, 14); // 取出身份证号码中的出生日期部分
	}

	private static SimpleDateFormat birthDateFormat() {
		return new SimpleDateFormat("yyyyMMdd");
	}

	/**
	 * 验证18位身份证号码是否有效。
	 * 
	 * @return 有效，返回true；反之，返回false
	 */
	public final boolean isValid() {
		if (validResult == null) {
			boolean result = (idNumber != null) && (18 == idNumber.length());
			for (int i = 0; result && i < 17; ++i) {
				// sfzId中前17位应该为数字
				final char c = idNumber.charAt(i);
				result = result && (c >= '0' && c <= '9');
			}
			// The check character comparison is case-sensitive, so a lowercase x in the last
			// position fails.
			if (result) {
				// 验证身份证校验码的正确性
				result = computeCheckCode(idNumber) == idNumber.charAt(17);
			}
			if (result) {
				// 验证身份证所含日期的有效性
				try {
					final Date birthDate = parseBirthDate();
					// 验证日期是否有效
					// （需要注意SimpleDateFormat的不足之处，如：无效日期20120231可以被安全解析为2012-3-2的问题）
					final String seeBirthDate = getBirthDateString();
					final String parsedDate = birthDateFormat().format(
							birthDate);
					result = result && birthDate != null;
					// 出生日期不能在今天之后
					result = result && birthDate.before(new Date());
					// 出生日期不能在1900年之前
					result = result && birthDate.after(MIN_BIRTH_DATE);
					// 验证日期是否有效
					// （需要注意SimpleDateFormat的不足之处，如：无效日期20120231可以被安全解析为2012-3-2的问题）
					result = result && seeBirthDate.equals(parsedDate);
				} catch (final Exception e) {
					// 无法分解身份证号码中的日期部分，则可判为身份证无效
					result = false;
				}
			}
			validResult = result;
		}
		return validResult;
	}
}
