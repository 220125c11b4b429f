// Stand-in for the Google Mobile Ads SDK ad request (com.google.android.gms.ads.AdRequest); placeholder ads need no targeting.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
