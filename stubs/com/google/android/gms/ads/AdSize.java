// Stand-in for Google Mobile Ads, which is not served here: an ad service is not rebuilt, so it shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * Ignores both arguments and returns an empty size, unlike the library, which sizes from the
     * width.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
