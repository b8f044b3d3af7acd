// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (and its Builder).
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    AdRequest() {
    }

    public static class Builder {
        /**
         * Location and timeout settings are ignored here.
         */
        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setHttpTimeoutMillis(int millis) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
