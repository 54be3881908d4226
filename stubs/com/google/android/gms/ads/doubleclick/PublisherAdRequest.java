// Stand-in for Google Mobile Ads' PublisherAdRequest: an AdRequest for PublisherAdView.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest extends AdRequest {

    public static class Builder extends AdRequest.Builder {
        public Builder() {
            super(new PublisherAdRequest());
        }

        @Override
        public PublisherAdRequest build() {
            return (PublisherAdRequest) super.build();
        }
    }
}
