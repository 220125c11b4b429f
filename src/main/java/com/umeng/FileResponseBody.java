/*
 * Serves a file's contents as an andserver response body, taking the content type from its name
 * and the length from its size.
 */
package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileResponseBody implements com.yanzhenjie.andserver.http.ResponseBody {

  private File file;

  /**
   * A null file is rejected at once, so every other method can use file without a check.
   */
  public FileResponseBody(File file) {
    if (file == null) {
      throw new IllegalArgumentException("The file cannot be null.");
    }
    this.file = file;
  }

  @Nullable
  @Override
  public com.yanzhenjie.andserver.util.MediaType contentType() {
    // The media type is looked up from the file name alone; the bytes are not inspected.
    return com.yanzhenjie.andserver.util.MediaType.getFileMediaType(file.getName());
  }

  @Override
  public long contentLength() {
    // File.length() gives 0 for a file that does not exist.
    return file.length();
  }

  @Override
  public void writeTo(@NonNull OutputStream writer) throws IOException {
    // Each write opens a fresh stream on the file, which is what lets isRepeatable report true.
    FileInputStream fileInputStream = new FileInputStream(file);
    com.yanzhenjie.andserver.util.IOUtils.write(fileInputStream, writer);
    com.yanzhenjie.andserver.util.IOUtils.closeQuietly(fileInputStream);
  }

  @Override
  public boolean isRepeatable() {
    return true;
  }

  @Override
  public boolean isChunked() {
    // Not chunked: the length is known before writing.
    return false;
  }
}
