// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), written for this project's adapter: not the real SDK.
package com.yandex.mobile.ads.common;

import android.location.Location;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        /**
         * These setters drop their values in this stub, unlike the real builder, which keeps them.
         */
        public Builder setAge(String age) { return this; }

        public Builder setGender(String gender) { return this; }

        public Builder setLocation(Location location) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
