package com.belrelix.pay.encrypt;

/**
 * Exception thrown when the argument to a method is unexpected
 */
public class InvalidArgumentException extends Exception {

    /**
     * Initialise the exception with an error message.
     *
     * @param msg Reason for the exception
     */
    public InvalidArgumentException(String msg) {
        // The message becomes the exception's detail message, returned by getMessage().
        super(msg);
    }
}
