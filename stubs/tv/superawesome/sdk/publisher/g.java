// Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher), written for this project's adapter: not the real SDK.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads any placement id above zero without a request, and a loaded id posts adShown, adEnded and
 * adClosed at once; a(), b(), c() and c(boolean) do nothing.
 */
public final class g {
    private static final Set<Integer> READY = Collections.synchronizedSet(new HashSet<>());
    private static volatile SAInterface listener;

    private g() {
    }

    public static void a(SAInterface l) {
        listener = l;
    }

    public static void a() {
    }

    public static void b() {
    }

    public static void c() {
    }

    public static void c(boolean value) {
    }

    public static void a(int placementId, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId > 0) READY.add(placementId);
            fire(placementId, placementId > 0 ? SAEvent.adLoaded : SAEvent.adEmpty);
        });
    }

    public static boolean a(int placementId) {
        return READY.contains(placementId);
    }

    public static void b(int placementId, Context context) {
        if (!READY.remove(placementId)) {
            post(placementId, SAEvent.adFailedToShow);
            return;
        }
        post(placementId, SAEvent.adShown);
        post(placementId, SAEvent.adEnded);
        post(placementId, SAEvent.adClosed);
    }

    private static void post(int placementId, SAEvent event) {
        new Handler(Looper.getMainLooper()).post(() -> fire(placementId, event));
    }

    private static void fire(int placementId, SAEvent event) {
        SAInterface l = listener;
        if (l != null) l.onEvent(placementId, event);
    }
}
