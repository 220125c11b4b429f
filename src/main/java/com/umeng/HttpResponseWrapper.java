package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yanzhenjie.andserver.http.cookie.Cookie;

import java.util.List;

/**
 * Forwards every call unchanged to the wrapped response. Overriding one method changes only that
 * behaviour; everything else still goes to the delegate.
 */
public class HttpResponseWrapper implements HttpResponse {

  private HttpResponse delegate;

  public HttpResponseWrapper(HttpResponse delegate) {
    // delegate must not be null, since every method dereferences it.
    this.delegate = delegate;
  }
  
  public HttpResponse getDelegate() {
  	// Returns the wrapped response itself, which may be another wrapper.
  	return delegate;
  }

  /**
   * Set header by name.
   *
   * @param name  name of header.
   * @param value value of header.
   */
  @Override
  public void setHeader(@NonNull String name, @NonNull String value) {
    delegate.setHeader(name, value);
  }

  /**
   * Add header by name.
   *
   * @param name  name of header.
   * @param value value of header.
   */
  @Override
  public void addHeader(@NonNull String name, @NonNull String value) {
    delegate.addHeader(name, value);
  }

  /**
   * Remove headers of this name.
   *
   * @param name name of header.
   */
  @Override
  public void removeHeader(@NonNull String name) {
    delegate.removeHeader(name);
  }

  /**
   * Returns true if the named response header has already been set.
   */
  @Override
  public boolean containsHeader(@NonNull String name) {
    return delegate.containsHeader(name);
  }

  /**
   * Get the value for a header.
   *
   * @param name name of header.
   * @return header value.
   */
  @Nullable
  @Override
  public String getHeader(@NonNull String name) {
    return delegate.getHeader(name);
  }

  /**
   * Get the all response header names.
   */
  @NonNull
  @Override
  public List<String> getHeaderNames() {
    return delegate.getHeaderNames();
  }

  /**
   * Get all header values by name.
   *
   * @param name name of header.
   * @return header values.
   */
  @NonNull
  @Override
  public List<String> getHeaders(@NonNull String name) {
    return delegate.getHeaders(name);
  }

  /**
   * Get the response status.
   *
   * @return status code.
   */
  @Override
  public int getStatus() {
    return delegate.getStatus();
  }

  /**
   * Set the response status.
   *
   * @param status code.
   */
  @Override
  public void setStatusCode(int status) {
    delegate.setStatusCode(status);
  }

  /**
   * Define a cookie.
   *
   * @param cookie A cookie to add to the HTTP header.
   */
  @Override
  public void addCookie(@NonNull Cookie cookie) {
    delegate.addCookie(cookie);
  }

  /**
   * Set a header with a name and a date-value.
   *
   * @param name  the name of the header to set
   * @param value the date value to be set
   */
  @Override
  public void setDateHeader(@NonNull String name, long value) {
    delegate.setDateHeader(name, value);
  }

  /**
   * Add a header with a name and a date-value.
   *
   * @param name  the name of the header to set
   * @param value the additional date value
   */
  @Override
  public void addDateHeader(@NonNull String name, long value) {
    delegate.addDateHeader(name, value);
  }

  /**
   * Set a header with a name and a int-value.
   *
   * @param name  the name of the header to set
   * @param value the int value to be set
   */
  @Override
  public void setIntHeader(@NonNull String name, int value) {
    delegate.setIntHeader(name, value);
  }

  /**
   * Add a header with a name and a int-value.
   *
   * @param name  the name of the header to set
   * @param value the additional int value
   */
  @Override
  public void addIntHeader(@NonNull String name, int value) {
    delegate.addIntHeader(name, value);
  }

  /**
   * Set response body.
   * @param body resource body.
   */
  @Override
  public void setBody(com.yanzhenjie.andserver.http.ResponseBody body) {
    // The body goes straight to the delegate; this wrapper stores no response state of its own.
    delegate.setBody(body);
  }
}
