// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

public class g_2 {
    final AdConfig.AdSize size;

    public g_2(AdConfig.AdSize size) { this.size = size; }
}
