/*
 * Checked exception that tags text messages with "[ErrorMessage]: " and reports any cause's
 * message first. The three-argument constructor stores the flag and writes the new exception to
 * the OSS SDK's local log; the two-argument constructor reaches it with false.
 */
package com.umeng;

public class ApplicationErrorException extends Exception {

    private Boolean logEnabled = false;

    public ApplicationErrorException() {
    }

    public Boolean getLogEnabled() {
        return logEnabled;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        if (getCause() != null) {
            // Example: with cause message "timeout" and own message "[ErrorMessage]: upload", the
            // result is "timeout\n[ErrorMessage]: upload".
            msg = getCause().getMessage() + "\n" + msg;
        }
        return msg;
    }

    public ApplicationErrorException(String errorMessage) {
        super("[ErrorMessage]: "+errorMessage);

    }

    public ApplicationErrorException(Throwable cause) {
        super(cause);
    }

    public ApplicationErrorException(String errorMessage, Throwable cause) {
        this(errorMessage, cause, false);
    }

    public ApplicationErrorException(String errorMessage, Throwable cause, Boolean isDisable) {
        super("[ErrorMessage]: "+errorMessage, cause);
        this.logEnabled = isDisable;
        com.alibaba.sdk.android.oss.common.OSSLog.logThrowable2Local(this);
    }
}
