/*
 * Checks user input against patterns that must match the whole string; every method throws
 * NullPointerException on null input.
 */
package com.beldetro.single.util;

/**
 * 输入校验
 */
public class Validator {

    // 11位手机号
    private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

    // 6-20位，字母与数字的组合
    private static final String REGEX_PASSWORD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";

    // 6位数字验证码
    private static final String REGEX_SMS_CODE = "^\\d{6}$";

    public static boolean isMobile(String mobile) {
        return mobile.matches(REGEX_MOBILE);
    }

    public static boolean isPassword(String password) {
        // The two lookaheads reject strings made only of digits or only of letters: "abc123"
        // passes, while "123456" and "abcdef" fail.
        return password.matches(REGEX_PASSWORD);
    }

    public static boolean isSmsCode(String code) {
        return code.matches(REGEX_SMS_CODE);
    }
}
