/*
 * Writes a whole-yuan amount of up to 16 digits in Chinese capital numerals, grouped in four-digit
 * sections.
 */
package com.mivira.happyprofit.tools;

/** 金额转中文大写 */
public class MoneyUtil {
	private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
	private static final String[] UNITS = {"", "拾", "佰", "仟"};
	/**
	 * Indexed by pos / 4; 16 digits give at most pos 15, index 3, the 万 that follows 亿.
	 */
	private static final String[] SECTIONS = {"", "万", "亿", "万"};

	/** 整数元金额, 如 "1000001" -> "壹佰万零壹元整"; 空或非数字 -> "" */
	public static String toChinese(String money) {
		// Seventeen or more digits, signs or decimals give "".
		if (money == null || !money.matches("\\d{1,16}")) {
			return "";
		}
		// Strips leading zeros so "0010" reads as "10"; all zeros becomes empty.
		String digits = money.replaceFirst("^0+", "");
		if (digits.isEmpty()) {
			return "零元整";
		}
		StringBuilder sb = new StringBuilder();
		// Marks pending zeros; one 零 is written only before the next non-zero digit, so trailing
		// zeros give none: "10000" gives 壹万元整.
		boolean zero = false;
		boolean sectionHasDigit = false;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			int pos = digits.length() - 1 - i;
			if (d == 0) {
				zero = true;
			} else {
				if (zero) {
					sb.append(DIGITS[0]);
					zero = false;
				}
				sb.append(DIGITS[d]).append(UNITS[pos % 4]);
				sectionHasDigit = true;
			}
			// At each section end the section word is added only if the section had a digit:
			// "100000000" gives 壹亿元整, with no 万 for the empty middle section.
			if (pos % 4 == 0) {
				// 有万亿时, 亿这一节全为零也写"亿" (壹万亿)
				if (sectionHasDigit || pos == 8 && digits.length() > 12) {
					sb.append(SECTIONS[pos / 4]);
				}
				sectionHasDigit = false;
			}
		}
		return sb.append("元整").toString();
	}
}
