/*
 * Checked exception for application errors, with or without a detail message.
 */
package com.lordedex.exception;

public class AppException extends Exception {
    public AppException() {
        super();
    }

    public AppException(String detailMessage) {
        super(detailMessage);
    }
}
