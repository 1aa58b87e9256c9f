/*
 * Reads age and gender from fixed character positions in an ID string. A length of 15 selects the
 * short layout, and any other length is read as the 18-character layout. Callers must pass a
 * well-formed string, because both methods take substrings and parse digits without checking them.
 */
package com.ralretec.health.util;

import java.util.Calendar;

/**
 * 根据居民身份证号码获取年龄和性别。
 * 18位：第7-14位为出生日期yyyyMMdd，第17位为性别（奇数为男）；
 * 15位：第7-12位为出生日期yyMMdd（19yy年），第15位为性别。
 */
public class CheckIdCardUtils {

	/**
	 * 根据身份证号码获取周岁年龄
	 */
	public static int getAgeByIdCard(String idCard) {
		// Both forms end up as an 8-character yyyyMMdd string, because the 15-character form gets
		// "19" in front of its 6 characters.
		String birthday = idCard.length() == 15 ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
		// 今年的生日还没到则减一岁
		if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(birthday.substring(4, 8))) {
			age--;
		}
		return age;
	}

	/**
	 * 根据身份证号码获取性别，"M"为男，"F"为女
	 */
	public static String getGenderByIdCard(String idCard) {
		// Index 14 is the last character of the 15-character form; index 16 is the second to last
		// of the 18-character form.
		char genderCode = idCard.length() == 15 ? idCard.charAt(14) : idCard.charAt(16);
		return (genderCode - '0') % 2 == 0 ? "F" : "M";
	}
}
