// Stand-in for Google Mobile Ads' AdRequest: keeps the network extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {
        private final AdRequest request;

        public Builder() {
            this(new AdRequest());
        }

        protected Builder(AdRequest request) {
            this.request = request;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            request.networkExtras.put(adapterClass, extras);
            return this;
        }

        /**
         * Returns the builder's own request, where the SDK builds a new AdRequest.
         */
        public AdRequest build() {
            return request;
        }
    }
}
