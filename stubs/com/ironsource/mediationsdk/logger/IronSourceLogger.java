// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), written for this project's adapter: not the real SDK.
package com.ironsource.mediationsdk.logger;

public final class IronSourceLogger {
    private IronSourceLogger() {
    }

    public enum IronSourceTag {
    }
}
