// Stand-in for the Google Mobile Ads SDK load error (com.google.android.gms.ads.LoadAdError). The placeholder loads
// never fail, since they need no network.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
