// Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project's adapter: not the real SDK.
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
