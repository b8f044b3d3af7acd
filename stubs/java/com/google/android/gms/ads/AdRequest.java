// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (and its Builder).
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Location location;
    private final int httpTimeoutMillis;

    AdRequest(Builder builder) {
        location = builder.location;
        httpTimeoutMillis = builder.httpTimeoutMillis;
    }

    public Location getLocation() {
        return location;
    }

    public static class Builder {
        private Location location;
        private int httpTimeoutMillis = 60000;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setHttpTimeoutMillis(int millis) {
            httpTimeoutMillis = millis;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
