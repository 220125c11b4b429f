/*
 * Compares dotted version strings segment by segment as integers after removing letters.
 */
package com.umeng;

import android.text.TextUtils;

public final class VersionUtils {
    /**
     * 版本比较
     *
     * @return if version1 > version2 return 1, if equal return 0, else return -1, if illegal parameter return -2
     */
    public static int compareVersions(String version1, String version2) {

        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return -2;
        }

        if (version1.equals(version2)) {
            return 0;
        }

        // 将版本号中字母去掉
        version1 = version1.replaceAll("[a-zA-Z]", "");
        // Removing letters lets "v1.2" compare as "1.2"; a segment left empty or holding other
        // characters makes parseInt throw NumberFormatException.
        version2 = version2.replaceAll("[a-zA-Z]", "");

        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");

        int idx = 0;
        int minLength = Math.min(arr1.length, arr2.length);
        int position = 0;
        int diff = 0;

        // Walks shared segments until one differs; e.g. 1.10 against 1.9 stops at the second
        // segment with diff 1, so 1.10 is newer.
        while (idx < minLength
                && (diff = Integer.parseInt(arr1[idx]) - Integer.parseInt(arr2[idx])) == 0) {
            ++idx;
        }

        position = idx;

        // When all shared segments match, any extra nonzero segment decides, so 1.0.1 beats 1.0
        // while 1.0.0 equals 1.0.
        if (diff == 0) {
            for (int i = position; i < arr1.length; i++) {
                if (Integer.parseInt(arr1[i]) > 0) {
                    return 1;
                }
            }
            for (int i = position; i < arr2.length; i++) {
                if (Integer.parseInt(arr2[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

}
