/*
 * Connects the mediation framework to the ad SDK used here. prepareSettings fills the app id and
 * token, either from fixed demo values or from the settings JSON. getVerifyError checks those
 * values, and initMain either reports that error or starts SDK initialization. The result arrives
 * directly when the SDK is already initialised, or later as EventBus messages handled in
 * onHandleEvent, and either way ends in onInitialized. The factory methods return the shared
 * interstitial agent for interstitial and rewarded ads, and a banner agent only for large enough
 * sizes.
 */
package com.cleversolutions.adapters.kidoz;

import kotlin.NotImplementedError;

import android.app.Activity;

import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.mediation.AdNetworkBase;
import com.cleversolutions.ads.mediation.BannerMediationAgent;
import com.cleversolutions.ads.mediation.MediationAgent;
import com.cleversolutions.ads.mediation.MediationSettings;
import com.kidoz.sdk.api.KidozInterstitial;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.general.EventMessage;
import com.kidoz.sdk.api.general.utils.ConstantDef;
import com.kidoz.sdk.api.general.utils.SDKLogger;
import com.kidoz.sdk.api.general.utils.Utils;
import com.kidoz.sdk.api.interfaces.SDKEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public final class KidozAdapter extends AdNetworkBase implements SDKEventListener {

    /**
     * The token is kept here while the app id lives in the base class; it stays empty until
     * prepareSettings fills it, and getVerifyError rejects an empty token.
     */
    private String appToken = "";

    public KidozAdapter() {
        super("Kidoz");
    }

    @Override
    public String getVersionAndVerify() {
        return KidozSDK.getSDKVersion();
    }

    @Override
    public String getRequiredVersion() {
        return "";
    }

    @Override
    public String getAdapterVersion() {
        return "8.9.2.4";
    }

    @Override
    public String getVerifyError() {
        // Checks run in order: empty id, then token length outside 1..48 (a 49-character token
        // fails), then the id must parse as a long, so "12a" gives the integer error; an empty
        // result means valid.
        if (getAppID().length() == 0) {
            return "App Id is empty";
        } else if (appToken.length() == 0 || appToken.length() > 48) {
            return "App Token must have 1-48 size";
        } else {
            try {
                Long.parseLong(getAppID());
                return "";
            } catch (NumberFormatException e) {
                return "App Id must be an integer";
            }
        }
    }

    @Override
    public void prepareSettings(MediationSettings info) {
        // Values are only read while either one is empty, so a later call leaves a complete pair
        // alone; if only the token is missing, both values are replaced.
        if (getAppID().length() == 0 || appToken.length() == 0) {
            String token;
            if (info.isDemo()) {
                setAppID("5");
                token = "YOUR_KIDOZ_APP_TOKEN";
            } else {
                JSONObject settings = info.readSettings();
                // The empty-string defaults turn missing keys into empty values, which
                // getVerifyError then reports instead of initializing with them.
                setAppID(settings.optString("AppID", ""));
                token = settings.optString("Token", "");
            }
            this.appToken = token;
        }
    }

    @Override
    public void initMain() throws JSONException {
        String error = getVerifyError();
        if (error.length() > 0) {
            onInitialized(false, error);
        } else {
            Activity activity = getContextService().getActivity();
            onDebugModeChanged(getSettings().getDebugMode());
            // Registering before initialize lets the init result messages posted on the bus reach
            // onHandleEvent.
            EventBus.getDefault().register(this);
            // An already initialised SDK is reported as success at once instead of being
            // initialized again.
            if (KidozSDK.isInitialised()) {
                onInitSuccess();
            } else {
                Utils.preInitiate(activity);
                KidozSDK.initialize(activity.getApplicationContext(), getAppID(), appToken);
            }
        }
    }

    @Override
    public void onInitError(String error) {
        onInitialized(false, error);
    }

    @Override
    public void onInitSuccess() {
        onInitialized(true, "");
    }

    @Override
    public void onDebugModeChanged(boolean isDebugMode) {
        ConstantDef.setDGM(isDebugMode);
        SDKLogger.debugEnabled = isDebugMode;
        KidozSDK.setLoggingEnabled(isDebugMode);
    }

    @Subscribe
    public final void onHandleEvent(EventMessage event) {
        EventMessage.MessageType messageType = event.getMessageType();
        // Only the three init message types return early; every other type, and a null type, falls
        // through to the log line, so a null type logs "null:" followed by the extra parameter.
        if (messageType != null) {
            switch (messageType) {
                case INIT_SDK:
                    onInitSuccess();
                    return;
                case INIT_SDK_FAIL_NO_SERVER_RESULT:
                    onInitError("No server result");
                    return;
                case INIT_SDK_FAIL_VALIDATION_EXCEPTION:
                    onInitError("Validation exception");
                    return;
                default:
                    break;
            }
        }
        log(messageType + ":" + event.getAdditionalParam());
    }

    @Override
    public MediationAgent initInterstitial(MediationSettings info) {
        // Interstitial and rewarded ads share one agent class and differ only by the ad type
        // passed in.
        return new KidozInterstitialAd(KidozInterstitial.AD_TYPE.INTERSTITIAL);
    }

    @Override
    public MediationAgent initRewarded(MediationSettings info) {
        return new KidozInterstitialAd(KidozInterstitial.AD_TYPE.REWARDED_VIDEO);
    }

    @Override
    public BannerMediationAgent initBanner(MediationSettings info, AdSize size) {
        // A size below 320x50 in either dimension throws, e.g. 300x250 fails because its width 300
        // < 320, while 728x90 gets a banner.
        if (size.getHeight() < 50 || size.getWidth() < 320) {
            throw new NotImplementedError();
        }
        return new KidozBannerAd();
    }
}
