/*
 * Process-wide holder of SDK settings loaded lazily from assets on the first getConfig. The method
 * is synchronized, so concurrent first calls load the file once. It needs SdkContext to hold a
 * context. A missing or unreadable file becomes an UncheckedIOException and leaves config null, so
 * a later call tries again.
 */
package sdk.common.data.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import sdk.runtime.SdkContext;

/** The SDK settings shipped with the app in assets/sdk_settings.properties. */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * Null until the first successful load, then shared by every caller, so a pushToken set on it
     * is seen everywhere.
     */
    private Config config;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** No carrier data is cached in this app, so reports read it from the device. */
    public CarrierInfo getCarrierInfo() {
        return null;
    }

    public synchronized Config getConfig() {
        if (config == null) {
            Properties settings = new Properties();
            try (InputStream in = SdkContext.getContext().getAssets().open("sdk_settings.properties")) {
                settings.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            config = new Config(settings);
        }
        return config;
    }

    public static class Config {
        private final String productId;
        private final String resourceId;
        private final String clientId;
        /**
         * The only mutable setting; it starts empty rather than null.
         */
        private String pushToken = "";

        Config(Properties settings) {
            // A missing key gives a null field, not an error.
            productId = settings.getProperty("product_id");
            resourceId = settings.getProperty("resource_id");
            clientId = settings.getProperty("client_id");
        }

        public String getProductId() {
            return productId;
        }

        public String getResourceId() {
            return resourceId;
        }

        public String getClientId() {
            return clientId;
        }

        public String getPushToken() {
            return pushToken;
        }

        public void setPushToken(String pushToken) {
            this.pushToken = pushToken;
        }
    }
}
