// Stand-in for Google's consent SDK: hears what a consent form does.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /**
     * The SDK's version gives these empty bodies.
     */
    public abstract void onConsentFormLoaded();

    public abstract void onConsentFormOpened();

    public abstract void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    public abstract void onConsentFormError(String errorDescription);
}
