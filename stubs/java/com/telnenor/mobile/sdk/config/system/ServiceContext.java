/*
 * Stand-in for the banner ad SDK's ServiceContext: the context the SDK keeps for its plugin
 * services. With no plugin it holds nothing.
 */
package com.telnenor.mobile.sdk.config.system;

public final class ServiceContext {
}
