// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), written for this project's adapter: not the real SDK.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    public static final class Code {
        public static final int NO_FILL = 4;

        private Code() {}
    }

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }

    public String getDescription() { return description; }
}
