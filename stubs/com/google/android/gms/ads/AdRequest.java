package com.google.android.gms.ads;

/** Stand-in for the ads SDK, which is not rebuilt here: a request that asks for nothing. */
public class AdRequest {

    /**
     * Unlike the SDK builder, this one has no targeting or test-device options.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
