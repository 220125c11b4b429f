/*
 * An andserver HttpException that always carries status 403, with a message, a cause, or both.
 */
package com.umeng;

import com.yanzhenjie.andserver.error.HttpException;

public class ForbiddenException extends HttpException {

  public ForbiddenException(String detailMessage) {
    super(403, detailMessage);
  }

  public ForbiddenException(String detailMessage, Throwable throwable) {
    super(403, detailMessage, throwable);
  }

  public ForbiddenException(Throwable throwable) {
    super(403, throwable);
  }
}
