/*
 * Delivers either a value or a failure with code, message and cause.
 */
package com.umeng;

public interface ResultCallback<T> {

  void onSuccess(T data);

  void onFailure(int code, String message, Throwable throwable);
}
