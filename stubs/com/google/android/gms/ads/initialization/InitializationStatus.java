// Stand-in for Google Mobile Ads, which is not served here: an ad service is not rebuilt, so it shows no ads.
package com.google.android.gms.ads.initialization;

/**
 * Declares no methods, unlike the library's, which gives a map of adapter states.
 */
public interface InitializationStatus {
}
