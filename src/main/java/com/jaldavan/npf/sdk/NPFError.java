/*
 * Holds one SDK error as three values fixed at construction. ErrorType gives each kind an int,
 * which SubscriptionMapper reads through getInt to fill the bridge message.
 */
package com.jaldavan.npf.sdk;

/**
 * An error reported by the SDK: its type, a code and a message.
 */
public class NPFError {
    public enum ErrorType {
        /**
         * NPF_ERROR carries 1. getInt returns it, and the bridge test compares the decoded error's
         * type against it.
         */
        NPF_ERROR(1);

        private final int value;

        ErrorType(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    private final ErrorType errorType;
    private final int errorCode;
    private final String errorMessage;

    public NPFError(ErrorType errorType, int errorCode, String errorMessage) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
