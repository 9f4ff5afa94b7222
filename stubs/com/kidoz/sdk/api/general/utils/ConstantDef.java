// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api.general.utils;

public final class ConstantDef {
    private ConstantDef() {
    }

    public static void setDGM(boolean enabled) {
    }
}
