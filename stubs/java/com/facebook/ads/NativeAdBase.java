// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdBase: a plain ad with plain texts.
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /**
     * An empty or null placement id answers no fill; any other id loads at once, without a network
     * request.
     */
    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        loaded = false;
        StubFan.load(this, listener, () -> loaded = true);
    }

    /**
     * Fixed placeholder texts while loaded, null otherwise, instead of the served ad's texts.
     */
    public String getAdvertiserName() {
        return loaded ? "Ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public void unregisterView() {
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
