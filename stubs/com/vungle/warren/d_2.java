// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

public final class d_2 {
    private d_2() {}

    public static Object a(String markup) {
        return markup == null || markup.isEmpty() ? null : markup;
    }
}
