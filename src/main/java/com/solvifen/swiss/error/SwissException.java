/*
 * Unchecked exception that carries an optional integer error code alongside its message;
 * constructors without a code leave it at -1. Constructors that take a code first reset the field
 * to -1 and then apply the given value.
 */
package com.solvifen.swiss.error;

public class SwissException extends RuntimeException {

    private int errorCode;

    public SwissException(int errorCode, String message) {
        super(message);
        this.errorCode = -1;
        setErrorCode(errorCode);
    }

    public SwissException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = -1;
        setErrorCode(errorCode);
    }

    public SwissException(String message) {
        super(message);
        this.errorCode = -1;
    }

    public SwissException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = -1;

    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private String formatMessage(String message) {
        return errorCode > 0 ? "error code:" + errorCode + " " + message : message;
    }

    /**
     * Returns -1 for exceptions built with the message-only constructors.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
