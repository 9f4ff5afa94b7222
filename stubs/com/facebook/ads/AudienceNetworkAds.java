// Stand-in for the Audience Network SDK (com.facebook.ads), written for this project's adapter: not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.List;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withPlacementIds(List<String> placementIds) {
            return this;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores placement ids and context and always reports success on the main thread, setting
         * the one static flag that isInitialized reads.
         */
        public void initialize() {
            InitListener l = listener;
            new Handler(Looper.getMainLooper()).post(() -> {
                initialized = true;
                if (l != null) l.onInitialized(new InitResult(true, ""));
            });
        }
    }
}
