/*
 * Extends AppConfig with a fixed version string and a static check of whether the stored
 * "afibcheck" date lies within the last day.
 */
package com.umeng;

import com.privizo.utils.AppPrefs;

import java.util.Date;

public final class AppConfigV1 extends AppConfig {

  /**
   * True only when a date is stored under "afibcheck" and now is at most 24 * 60 * 60 * 1000 =
   * 86,400,000 ms after it; a date in the future also counts as recent.
   */
  public static boolean isAfibCheckRecent() {
    Date afibCheckDate = AppPrefs.getDate("afibcheck");
    if (afibCheckDate != null
            && System.currentTimeMillis() <= afibCheckDate.getTime() + 24 * 60 * 60 * 1000) {
      return true;
    }
    return false;
  }

  @Override
  public String getVersion() {
    return "1.1.0";
  }
}
