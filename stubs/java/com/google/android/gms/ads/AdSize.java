// Stand-in for the Google Mobile Ads SDK banner size (com.google.android.gms.ads.AdSize); the placeholder banner wraps its text.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
