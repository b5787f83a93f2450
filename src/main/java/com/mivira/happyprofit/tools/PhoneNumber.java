/*
 * Checks for 11-digit numbers starting with 1 whose second digit is 3 to 9; null gives false.
 */
package com.mivira.happyprofit.tools;

import java.util.regex.Pattern;

/** 手机号码校验: 1 开头的 11 位数字 */
public class PhoneNumber {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhoneNumber(String number) {
		return number != null && PHONE.matcher(number).matches();
	}
}
