/*
 * Response body built from a string and encoded once into bytes at construction. The content type
 * defaults to plain text in UTF-8 when none is given, and UTF-8 is also used for encoding when the
 * given type names no charset; contentType() then reports UTF-8 for that case too. The body has a
 * fixed length, can be written repeatedly and is never chunked.
 */
package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;

public class StringBody implements com.yanzhenjie.andserver.http.ResponseBody {

    private com.yanzhenjie.andserver.util.MediaType contentType;
    private byte[] content;

    public StringBody(String content) {
        this(content, com.yanzhenjie.andserver.util.MediaType.TEXT_PLAIN);
    }

    public StringBody(String content, com.yanzhenjie.andserver.util.MediaType contentType) {
        // Null content is rejected here rather than failing later in getBytes.
        if (content == null)
            throw new IllegalArgumentException("The content cannot be null.");

        this.contentType = contentType;
        if (contentType == null)
            this.contentType = new com.yanzhenjie.andserver.util.MediaType(com.yanzhenjie.andserver.util.MediaType.TEXT_PLAIN, Charsets.toCharset("utf-8"));

        Charset charset = this.contentType.getCharset();
        this.content = content.getBytes(charset == null ? Charsets.toCharset("utf-8") : charset);
    }

    @Nullable
    @Override
    public com.yanzhenjie.andserver.util.MediaType contentType() {
        if (this.contentType.getCharset() == null) {
            Charset charset = Charsets.toCharset("utf-8");
            // Builds a new type carrying UTF-8 on each call instead of changing the stored one,
            // matching the charset used for encoding.
            return new com.yanzhenjie.andserver.util.MediaType(this.contentType.getType(), this.contentType.getSubtype(), charset);
        }
        return this.contentType;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public void writeTo(@NonNull OutputStream out) throws IOException {
        com.yanzhenjie.andserver.util.IOUtils.write(out, content);
    }
}
