package com.umeng;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Whole-content reads.
 */
public final class ByteContent {

    /** Everything left in the stream, which is closed afterwards. */
    public static byte[] readAll(InputStream input) {
        try (InputStream in = input) {
            return IOUtils.toByteArray(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The whole file at this path. */
    public static byte[] readFile(String path) {
        try {
            return FileUtils.readFileToByteArray(new File(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
