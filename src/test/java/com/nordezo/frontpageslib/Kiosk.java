package com.nordezo.frontpageslib;

import kiosk.KioskServer;

/** Starts the kiosk server once per JVM and points AppConfig's URLs of every site at it. */
public class Kiosk {
    public static String start() throws Exception {
        String base = System.getProperty("kiosk.base");
        // A system property, unlike a static field, survives Robolectric loading this class
        // afresh, so one server serves every test.
        if (base == null) {
            base = new KioskServer(AppConfig.appIds, AppConfig.apiKeys).base;
            System.setProperty("kiosk.base", base);
        }
        KioskServer.trust();
        for (String[] urls : new String[][] {AppConfig.apiUrls, AppConfig.appJsonUrls, AppConfig.privacyUrls}) {
            for (int i = 0; i < urls.length; i++) {
                // Empty URLs mark sites without that service.
                if (!urls[i].isEmpty()) urls[i] = base + urls[i].replaceFirst("^https?://[^/]+", "");
            }
        }
        return base;
    }
}
