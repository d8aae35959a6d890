/*
 * Stand-in for the splash ad SDK's SplashAD: shows nothing in the container, reports the ad as
 * present, counts down once a second and reports it dismissed after three seconds, all on the main
 * looper, so the splash screen goes on as it would after a real ad.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {
    private static final long SHOW_MILLIS = 3000;
    private static final long TICK_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashADListener listener;

    /**
     * The ids are ignored here, while the SDK's class requests the slot's ad with them.
     */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
            SplashADListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                SplashAD.this.listener.onADPresent();
                tick(SHOW_MILLIS);
            }
        });
    }

    private void tick(final long millisUntilFinished) {
        if (millisUntilFinished <= 0) {
            listener.onADDismissed();
            return;
        }
        listener.onADTick(millisUntilFinished);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(millisUntilFinished - TICK_MILLIS);
            }
        }, TICK_MILLIS);
    }
}
