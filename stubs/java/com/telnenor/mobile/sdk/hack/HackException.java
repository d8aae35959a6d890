/*
 * Stand-in for the banner ad SDK's HackException: what BridgeSystem.defineAndVerify throws when a
 * plugin's classes cannot be bound.
 */
package com.telnenor.mobile.sdk.hack;

public class HackException extends Exception {
}
