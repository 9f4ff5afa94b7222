// Stand-in for the SuperAwesome SDK (tv.superawesome.sdk.publisher), written for this project's adapter: not the real SDK.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Imitates a banner without fetching anything: placement ids above zero load and others get
 * adEmpty, while setTestMode and c() do nothing.
 */
public class SABannerAd extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SAInterface listener;
    private int placementId;
    private volatile boolean ready;
    private volatile boolean closed;

    public SABannerAd(Context context) {
        super(context);
    }

    public void setListener(SAInterface listener) {
        this.listener = listener;
    }

    public void setTestMode(boolean testMode) {
    }

    public void c() {
    }

    public void a(int placementId) {
        this.placementId = placementId;
        ready = false;
        main.post(() -> {
            if (closed) return;
            ready = placementId > 0;
            fire(ready ? SAEvent.adLoaded : SAEvent.adEmpty);
        });
    }

    public void a(Context context) {
        SAEvent event = ready ? SAEvent.adShown : SAEvent.adFailedToShow;
        main.post(() -> {
            if (!closed) fire(event);
        });
    }

    public boolean b() {
        return ready;
    }

    public void a() {
        closed = true;
        ready = false;
    }

    private void fire(SAEvent event) {
        if (listener != null) listener.onEvent(placementId, event);
    }
}
