/*
 * An HttpException fixed at status 404 whose message puts the path into the template. Constructors
 * without a path substitute an empty string, giving The resource [] is not found.
 */
package com.umeng;

import com.yanzhenjie.andserver.error.HttpException;

/**
 * The resource is not found.
 *
 */
public class ResourceNotFoundException extends HttpException {

    private static final String MESSAGE_TEMPLATE = "The resource [%s] is not found.";

    public ResourceNotFoundException() {
        super(404, String.format(MESSAGE_TEMPLATE, ""));
    }

    public ResourceNotFoundException(String path) {
        super(404, String.format(MESSAGE_TEMPLATE, path));
    }

    /**
     * Keeps the cause so it can be chained.
     */
    public ResourceNotFoundException(String path, Throwable throwable) {
        super(404, String.format(MESSAGE_TEMPLATE, path), throwable);
    }

    public ResourceNotFoundException(Throwable throwable) {
        super(404, String.format(MESSAGE_TEMPLATE, ""), throwable);
    }
}
