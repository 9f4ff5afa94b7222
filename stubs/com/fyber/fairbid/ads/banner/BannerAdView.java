// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.mediation.request.MediationRequest;
import java.util.function.Consumer;

/**
 * Unlike the real SDK, which fetches ads over the network, this stub loads and shows every
 * placement ID above zero and ignores setInternalBannerOptions.
 */
public class BannerAdView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile BannerListener listener;
    private volatile boolean destroyed;

    public BannerAdView(Activity activity, int placementId) {
        super(activity);
    }

    public void setBannerListener(BannerListener l) {
        listener = l;
    }

    public void setInternalBannerOptions(InternalBannerOptions options) {
    }

    public void a(int placementId, boolean load, MediationRequest request) {
        String id = String.valueOf(placementId);
        if (placementId <= 0) {
            dispatch(l -> l.onError(id, new BannerError("No fill")));
            return;
        }
        dispatch(l -> l.onLoad(id));
        dispatch(l -> l.onShow(id, new ImpressionData()));
    }

    public void destroy() {
        destroyed = true;
    }

    private void dispatch(Consumer<BannerListener> event) {
        main.post(() -> {
            BannerListener l = listener != null ? listener : Banner.getBannerListener();
            if (!destroyed && l != null) event.accept(l);
        });
    }
}
