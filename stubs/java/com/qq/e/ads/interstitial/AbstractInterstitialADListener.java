/*
 * Stand-in for the interstitial ad SDK's AbstractInterstitialADListener: the callbacks
 * DefaultActivity overrides.
 */
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
    public abstract void onADReceive();

    public abstract void onNoAD(int errorCode);
}
