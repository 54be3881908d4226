// Stand-in for Google Mobile Ads' AdListener: there is no ad service here.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The SDK's listener has more callbacks than these two.
     */
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
