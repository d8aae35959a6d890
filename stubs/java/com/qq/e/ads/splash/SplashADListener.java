/*
 * Stand-in for the splash ad SDK's SplashADListener: the callbacks WelcomeActivity implements.
 */
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onNoAD(int errorCode);

    void onADClicked();
}
