// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

public final class d {
    public static final d a = new d(300, 250);
    public static final d b = new d(320, 50);
    public static final d c = new d(728, 90);

    final int width;
    final int height;

    private d(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
