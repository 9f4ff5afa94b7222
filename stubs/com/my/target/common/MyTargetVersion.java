// Stand-in for the myTarget SDK (com.my.target.common), written for this project's adapter: not the real SDK.
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.14.1";

    private MyTargetVersion() {
    }
}
