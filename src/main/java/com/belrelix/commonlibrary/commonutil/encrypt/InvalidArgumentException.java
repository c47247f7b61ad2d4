package com.belrelix.commonlibrary.commonutil.encrypt;

/**
 * Signal that a method is called with invalid argument.
 */
public class InvalidArgumentException extends Exception {

    /**
     * Checked exception, so callers must catch or declare it.
     */
    public InvalidArgumentException(String msg) {
        super(msg);
    }
}
