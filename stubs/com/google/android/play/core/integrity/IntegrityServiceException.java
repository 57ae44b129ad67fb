// Stand-in for Play Integrity's IntegrityServiceException: the failure a token request ends with.
package com.google.android.play.core.integrity;

/**
 * Extends RuntimeException here, not ApiException as in the library.
 */
public class IntegrityServiceException extends RuntimeException {
    private final int errorCode;

    public IntegrityServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
