/*
 * Stand-in for the banner ad SDK's MMUCustomTaoBaoLogin: the hook an app may hand to the SDK for
 * its own shop login. The app never sets one; MMUSDKImpl only stores and passes it on.
 */
package com.telnenor.config.custom;

public interface MMUCustomTaoBaoLogin {
}
