/*
 * Stand-in for the UMP SDK's FormError (the stand-in never fails).
 */
package com.google.android.ump;

public class FormError {
    private final int mErrorCode;
    private final String mMessage;

    FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
