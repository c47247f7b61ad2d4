/*
 * Static input checks for phone numbers, passwords, names and ID numbers, plus two string helpers.
 * Every check returns false on null and uses String.matches, which must match the whole input.
 */
package com.belrelix.commonlibrary.commonutil;

/**
 * 输入格式校验
 */
public class RegexUtils {

    /**
     * The password rule used when the server sent none (LaunchActivity stores it as
     * "new_register"): 6 to 16 letters or digits, not all digits and not all letters.
     */
    private static final String DEFAULT_PWD_RULE = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";

    /**
     * Multiplied in order with the first 17 digits of an ID; the sum mod 11 indexes
     * ID_CHECK_CODES.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 11-digit mainland mobile number starting with 1.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * Matches the rule from /c/globalconfig/ saved under "new_register", or the default rule.
     */
    public static boolean checkPwdRule(String pwd) {
        // The rule is read from preferences on every call, so a newly saved rule applies at once
        // without a restart.
        return pwd != null && pwd.matches(PrefrenceUtils.getString("new_register", DEFAULT_PWD_RULE));
    }

    /**
     * Chinese name of two or more characters; parts may be joined by "·" (e.g. 阿依·古丽).
     */
    public static boolean checkName(String name) {
        return name != null && name.matches("^[\\u4e00-\\u9fa5]{2,}(·[\\u4e00-\\u9fa5]+)*$");
    }

    /**
     * 15-digit ID number, or 18 characters whose last one is the check code of the first 17.
     */
    public static boolean checkIDNo(String id) {
        if (id == null) {
            return false;
        }
        // A 15-digit number passes on its format alone, since it carries no check code.
        if (id.matches("^\\d{15}$")) {
            return true;
        }
        if (!id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The last character is compared in upper case, so 'x' and 'X' are both accepted; for
        // example, a sum that leaves 2 mod 11 requires 'X'.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * Keeps Chinese characters, letters and digits, e.g. "#北京市" gives "北京市".
     */
    public static String StringFilter(String str) {
        return str.replaceAll("[^\\u4e00-\\u9fa5a-zA-Z0-9]", "").trim();
    }

    /**
     * Hides the middle four digits, e.g. "13812345678" gives "138****5678".
     */
    public static String hidePhone(String phone) {
        // Needs at least 7 characters; a shorter string throws StringIndexOutOfBoundsException.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
