// Stand-in for the ads SDK, which is not available here: every load answers no fill.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code passed to onAdFailedToLoad when there is no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
