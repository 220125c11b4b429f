package com.umeng;

/**
 * Thrown if the media type is invalid.
 */
public class InvalidMimeTypeException extends IllegalArgumentException {
    private final String mimeType;

    /**
     * Create a new InvalidMimeTypeException for the given mime type.
     * @param mimeType the offending mime type
     * @param message a message describing the invalid part
     */
    public InvalidMimeTypeException(String mimeType, String message) {
        // For example, type "text" with message "no subtype" gives: Invalid mime type "text": no
        // subtype.
        super("Invalid mime type \"" + mimeType + "\": " + message);
        this.mimeType = mimeType;
    }

    /**
     * Return the offending mime type.
     */
    public String getMimeType() {
        return this.mimeType;
    }
}
