// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class b {
    private static Context app;
    private static final Set<String> zones = new HashSet<>();
    private static n rewardListener;

    private b() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean a(Application application, g options, String appId, String... zoneIds) {
        if (application == null || appId == null || appId.isEmpty()) return false;
        app = application;
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static void a(o listener) {
        post(() -> {
            if (app == null) listener.a();
            else listener.a("");
        });
    }

    public static void a(String zoneId, f listener, d size, c options) {
        post(() -> {
            if (zoneId == null || zoneId.isEmpty()) listener.a(new p(zoneId, 1, true, false));
            else if (app == null) listener.a(new p(zoneId, 1, false, false));
            else listener.a(new e(app, zoneId, size, listener));
        });
    }

    public static p a(String zoneId) {
        return zones.contains(zoneId) ? new p(zoneId, 0, true, true) : null;
    }

    public static void a(String zoneId, l listener, c options) {
        post(() -> {
            if (zoneId == null || zoneId.isEmpty()) listener.a(new p(zoneId, 0, true, false));
            else if (app == null) listener.a(new p(zoneId, 0, false, false));
            else listener.a(new k(zoneId, listener));
        });
    }

    public static void a(n listener) {
        rewardListener = listener;
    }

    static n takeRewardListener() {
        n listener = rewardListener;
        rewardListener = null;
        return listener;
    }

    public static String d() {
        return "4.6.4";
    }
}
