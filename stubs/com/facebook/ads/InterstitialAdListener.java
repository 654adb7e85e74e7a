// Stand-in for the Audience Network SDK (not rebuilt here): only the members the app calls.
package com.facebook.ads;

/**
 * Doesn't extend the SDK's AdListener.
 */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onLoggingImpression(Ad ad);
}
