// Stand-in for the Google Mobile Ads SDK, not the real one; an ad never loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
}
