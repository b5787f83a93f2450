/*
 * Checks MoneyUtil.toChinese against fixed input and expected-output pairs: zeros inside a number
 * become a single zero numeral, and leading zeros are dropped ("007" gives seven). Blank,
 * non-digit, negative, null or 17-digit inputs all give "". The longest accepted case has 16
 * digits.
 */
package com.mivira.happyprofit;

import static org.junit.Assert.assertEquals;

import com.mivira.happyprofit.tools.MoneyUtil;

import org.junit.Test;

/** MoneyUtil.toChinese: whole yuan in Chinese capital numerals. */
public class MoneyUtilTest {

    /**
     * Arguments alternate input, expected; the input doubles as the assertion message. An odd
     * count makes the final pairs[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static void check(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(pairs[i], pairs[i + 1], MoneyUtil.toChinese(pairs[i]));
        }
    }

    @Test
    public void unitsAndWhole() {
        check("1", "壹元整", "15", "壹拾伍元整", "1234", "壹仟贰佰叁拾肆元整", "0", "零元整", "007", "柒元整");
    }

    @Test
    public void zerosBetweenDigits() {
        // Each run of zero digits inside a number yields one zero numeral. For example, "1000001"
        // keeps 百万, and the six zeros that follow collapse into a single 零 before the final one.
        check("1001", "壹仟零壹元整", "1010", "壹仟零壹拾元整", "1000001", "壹佰万零壹元整",
                "100000001", "壹亿零壹元整", "10001000", "壹仟万零壹仟元整");
    }

    @Test
    public void tenThousandsAndHundredMillions() {
        check("10000", "壹万元整", "3000000", "叁佰万元整", "100000000", "壹亿元整",
                "100010000", "壹亿零壹万元整", "1000000000000", "壹万亿元整", "1000100000000", "壹万零壹亿元整",
                "1234567890123456", "壹仟贰佰叁拾肆万伍仟陆佰柒拾捌亿玖仟零壹拾贰万叁仟肆佰伍拾陆元整");
    }

    @Test
    public void notAnAmountGivesNothing() {
        check("", "", "12a", "", "-5", "", "12345678901234567", "");
        assertEquals("", MoneyUtil.toChinese(null));
    }
}
