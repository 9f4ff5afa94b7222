// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.vungle.warren.error.a_2;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the Vungle SDK, nothing here contacts a server: init ignores the app id and always
 * reports success, the consent and CCPA updates do nothing, the bid token is a fixed string, and
 * any non-empty placement loads.
 */
public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    static volatile Context context;
    private static final Set<String> cached = Collections.synchronizedSet(new HashSet<String>());

    private Vungle() {}

    public static void init(String appId, Context appContext, InitCallback callback, VungleSettings settings) {
        context = appContext;
        post(callback::onSuccess);
    }

    public static void updateCCPAStatus(Consent status) {}

    public static void updateConsentStatus(Consent status, String consentVersion) {}

    public static boolean canPlayAd(String placementId, String markup) {
        return cached.contains(key(placementId, markup));
    }

    public static void loadAd(String placementId, String markup, AdConfig config, r callback) {
        load(placementId, markup, callback);
    }

    public static void playAd(String placementId, String markup, AdConfig config, u callback) {
        if (!take(placementId, markup)) {
            post(() -> callback.a(placementId, new a_2(10, "Ad not loaded")));
            return;
        }
        post(() -> callback.g(placementId));
        post(() -> callback.d(placementId));
        post(() -> callback.e(placementId));
    }

    public static af getNativeAd(String placementId, String markup, AdConfig config, u callback) {
        if (!take(placementId, markup)) return null;
        return new af(context, placementId, config.size, callback);
    }

    public static String getAvailableBidTokens(Context context) {
        return "vungle-stand-in-bid-token";
    }

    static void load(String placementId, String markup, r callback) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                callback.a(placementId, new a_2(1, "No ad available"));
            } else {
                cached.add(key(placementId, markup));
                callback.a(placementId);
            }
        });
    }

    static boolean take(String placementId, String markup) {
        return cached.remove(key(placementId, markup));
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static String key(String placementId, String markup) {
        return placementId + '|' + (markup == null ? "" : markup);
    }
}
