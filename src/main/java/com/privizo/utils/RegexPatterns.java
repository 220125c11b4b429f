/*
 * Regex strings for checking phone numbers, emails and account names, plus a fixed prefix string
 * for wifi names.
 */
package com.privizo.utils;

public final class RegexPatterns {

    final static String phonePattern = "^1\\d{10}$";

    final static String emailPattern = "[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9]+(\\.(com|cn|net|gov|edu|org|com.cn|edu.cn))";


    public final static String wifiPrefix = "wifi-";

    //4到12位字母或数字
    public final static String accountPattern = "^[a-zA-Z0-9]{4,12}$";


}
