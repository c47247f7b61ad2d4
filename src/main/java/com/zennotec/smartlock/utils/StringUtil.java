/*
 * Null-tolerant string checks, plus the validity tests applied to a lock entity and a dial
 * password.
 */
package com.zennotec.smartlock.utils;

import com.zennotec.smartlock.entity.LockEntity;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyByTrim(String s) {
        // A string of only whitespace, such as "  ", counts as empty here but not in isEmpty.
        return s == null || s.trim().length() == 0;
    }

    /** A lock without its id or address can't be operated. */
    public static boolean isNullEntity(LockEntity entity) {
        return entity == null || isEmpty(entity.getLockId()) || isEmpty(entity.getLockMac());
    }

    /** A dial password is digits only. */
    public static boolean isValidPwd(String pwd) {
        // matches requires the whole string to be digits, at least one of them, so "" and "12a"
        // both fail.
        return pwd != null && pwd.matches("\\d+");
    }
}
