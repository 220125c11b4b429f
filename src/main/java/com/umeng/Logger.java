/*
 * Logging levels spaced ten apart, from verbose at 0 to error at 40, and one call taking target,
 * tag, priority, message, arguments and a throwable.
 */
package com.umeng;

public interface Logger extends BaseLogger {
  int LEVEL_VERBOSE = 0;
  int LEVEL_DEBUG = 10;
  int LEVEL_INFO = 20;
  int LEVEL_WARN = 30;
  int LEVEL_ERROR = 40;

  void log(LogTarget target, String tag, int priority, String msg, Object[] arguments,
          Throwable thrown);
}
