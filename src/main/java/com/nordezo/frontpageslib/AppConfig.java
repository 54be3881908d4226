/*
 * Holds per-site settings as static arrays of four entries each, all in the same order, so one
 * position gives a site's API endpoint, keys, ad identifiers, analytics id, colour and display
 * name; appType is a separate int that starts at 0.
 */
package com.nordezo.frontpageslib;

public class AppConfig {
    /**
     * Positions 1 and 3 are empty strings here, as they are in appJsonUrls and the three ad-id
     * arrays, so readers of these entries get "" for those sites.
     */
    static String[] privacyUrls = {
            "https://www.kiosk-alpha.example/privacy_gr.php",
            "",
            "https://www.kiosk-gamma.example/privacy.php",
            ""};
    static String[] appJsonUrls = {
            "https://www.kiosk-alpha.example/app.json",
            "",
            "https://www.kiosk-gamma.example/app.json",
            ""};
    static String[] appIds = {"YOUR_APP_ID_1", "YOUR_APP_ID_2", "YOUR_APP_ID_3", "YOUR_APP_ID_4" };
    static String[] apiKeys = {"YOUR_API_KEY_1", "YOUR_API_KEY_2", "YOUR_API_KEY_2", "YOUR_API_KEY_2" };
    /**
     * Each URL ends in "date=", so the request is completed by appending a date value; two entries
     * use plain http.
     */
    static String[] apiUrls = {
            "https://www.kiosk-alpha.example/api/?action=listxml&date=",
            "http://www.kiosk-beta.example/api/?action=listxml&date=",
            "https://www.kiosk-gamma.example/api/?action=listxml&date=",
            "http://www.kiosk-delta.example/api/?action=listxml&date="};
    static String[] removeAdsProductIds = { "YOUR_REMOVE_ADS_PRODUCT_ID_1",
            "YOUR_REMOVE_ADS_PRODUCT_ID_2",
            "YOUR_REMOVE_ADS_PRODUCT_ID_3",
            "YOUR_REMOVE_ADS_PRODUCT_ID_4"};
    static String[] admobPublisherIds = { "YOUR_ADMOB_PUBLISHER_ID", "", "YOUR_ADMOB_PUBLISHER_ID", "" };
    static String[] bannerAdUnitIds = { "YOUR_BANNER_AD_UNIT_ID_1", "", "YOUR_BANNER_AD_UNIT_ID_3", "" };
    static String[] interstitialAdUnitIds = { "YOUR_INTERSTITIAL_AD_UNIT_ID_1", "", "YOUR_INTERSTITIAL_AD_UNIT_ID_3", "" };
    static String[] analyticsIds = { "YOUR_ANALYTICS_ID_1", "YOUR_ANALYTICS_ID_2", "YOUR_ANALYTICS_ID_3", "YOUR_ANALYTICS_ID_4" };
    /**
     * Colours are in #RRGGBB form, which android.graphics.Color.parseColor accepts.
     */
    static String[] colorHexes = { "#27AE60", "#16A085", "#3498DB", "#C0392B" };
    static String[] siteNames = { "kiosk-alpha.example", "kiosk-beta.example", "Kiosk-Gamma.example", "Kiosk-Delta.example" };
    /**
     * This field is static and non-final, so any class in the package can change it at run time.
     */
    static int appType = 0;
}
