/*
 * Stand-in for the interstitial ad SDK's InterstitialAD: there is never an ad, so loadAD()
 * answers the listener with onNoAD on the main looper and show() has nothing to show.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {
    /** Error code reported when no ad is available. */
    private static final int NO_AD = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractInterstitialADListener listener;

    /**
     * Activity and ids are ignored here, while the SDK's class requests the slot's ad with them.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NO_AD);
            }
        });
    }

    public void show() {
    }
}
