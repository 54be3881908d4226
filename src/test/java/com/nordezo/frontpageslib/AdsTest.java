/*
 * Robolectric tests of ads and consent against the local kiosk server. They cover ad unit ids
 * taken from app.json, non-personalized requests after consent, hiding ads after the remove-ads
 * purchase, the interstitial shown before a paper opens, and a reader built straight from extras.
 * Host.setUp resets the shared state before each test.
 */
package com.nordezo.frontpageslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void showsNonPersonalizedAdsAfterConsent() {
        HorizontalPagerActivity activity = Host.start(new Intent());
        // app.json's ad units are taken, then the consent form answers.
        assertEquals("kiosk-banner-1", AppConfig.bannerAdUnitIds[0]);
        assertEquals(ConsentStatus.NON_PERSONALIZED, activity.consentStatus);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        // AdMob's npa extra set to "1" asks for non-personalized ads.
        assertEquals("1", activity.adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // Buying the "remove-ads" product hides the banner right away, without a restart.
        activity.onProductPurchased("remove-ads", null);
        assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void checksAppJsonAtMostEvery12Minutes() {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putLong("checkTime", System.currentTimeMillis() / 1000 - 11 * 60).putString("s_adUnit1", "kept").commit();
        Host.start(new Intent());
        assertEquals("kept", AppConfig.bannerAdUnitIds[0]);
    }

    @Test
    public void interstitialOpensTheTappedPaperWhenClosed() {
        HorizontalPagerActivity activity = Host.start(new Intent());
        // Position 3 is the second category page, by Host.page's mapping.
        GridView grid = Host.grid(activity, 3);
        int taps = 0;
        Intent opened;
        // Each tap that starts the paper right away is counted. The loop ends on the first tap
        // that starts nothing, or after 40 taps as a bound.
        do {
            grid.performItemClick(null, 1, 1);
            opened = Host.nextStarted(activity);
        } while (opened != null && ++taps < 40);
        assertTrue(taps >= 3);
        // Running the queued work lets the interstitial finish, and the paper it held back is then
        // started with the tapped position.
        Host.settle();
        Intent paper = Host.nextStarted(activity);
        assertEquals(1, paper.getIntExtra("position", -1));
        assertEquals("Goal", paper.getStringArrayListExtra("titles").get(1));
    }

    @Test
    public void personalizedConsentDropsTheNpaExtra() {
        Bundle extras = new Bundle();
        extras.putStringArrayList("fullPages", new ArrayList<>(Arrays.asList("https://127.0.0.1/get/a.png")));
        extras.putStringArrayList("titles", new ArrayList<>(Arrays.asList("A")));
        extras.putStringArrayList("sources", new ArrayList<>(Arrays.asList("")));
        extras.putBoolean("showAds", true);
        extras.putString("consentStatus", "PERSONALIZED");
        PagerActivity reader = Robolectric.buildActivity(PagerActivity.class, new Intent().putExtras(extras)).setup().get();
        // With personalized consent, the request carries no AdMob extras bundle at all.
        assertNull(reader.adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
