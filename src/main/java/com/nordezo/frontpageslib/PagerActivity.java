/*
 * Shows a swipeable series of full-page images, one zoomable WebView per page, with a toolbar
 * whose title and share and open-in-browser actions follow the current page. Everything is driven
 * by the launching intent's extras, held in arguments: parallel lists keyed by page position, plus
 * ad flags. Each page's WebView gets id position + 100, and the pager is told the current page's
 * id. This lets CustomViewPager read that WebView's scroll-edge flags and take over a horizontal
 * swipe only once the page is scrolled to its left or right edge. A tap without movement toggles
 * the action bar after a short delay, and an optional banner ad appears once loaded.
 */
package com.nordezo.frontpageslib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nordezo.frontpages.R;

import java.util.ArrayList;

public class PagerActivity extends AppCompatActivity {

    /**
     * Owns the page WebViews; its childId must be kept equal to the current page's WebView id
     * (position + 100).
     */
    private CustomViewPager viewPager;
    private Context context;
    private FullPageAdapter adapter;
    /**
     * Main-thread handler that PagerWebView uses to delay and cancel the action bar toggle.
     */
    private Handler handler;
    /**
     * Intent extras read in onCreate. The lists under "titles", "webPages", "sources" and
     * "fullPages" are indexed by page position, and "fullPages" sets the page count, so the others
     * need at least as many entries or get() throws IndexOutOfBoundsException.
     */
    Bundle arguments;
    PublisherAdView adView;
    /**
     * Parsed from the "consentStatus" extra; any value but PERSONALIZED leads to a
     * non-personalized ad request.
     */
    ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    // shows or hides the action bar
    Runnable toggleRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 250 ms after a tap via PagerWebView.toggleControls, so it flips whatever state
            // the bar is in at that moment.
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }
    };

    /**
     * Extras for the AdMob adapter with "npa" set to "1", which marks the request as
     * non-personalized.
     */
    private Bundle nonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Shows the share button only when the current page has a non-null, non-empty "sources" entry;
     * it is called on create and on every page change so it tracks the visible page.
     */
    private void updateShareVisibility() {
        ArrayList<String> sources = arguments.getStringArrayList("sources");
        String source = sources.get(viewPager.getCurrentItem());
        View share = findViewById(R.id.action_Share);
        if (source != null && !source.equals("")) {
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the current page's "webPages" link as plain text, with its title as both subject and
     * title; nothing happens when that link is null.
     */
    public void shareCurrentPage() {
        int position = viewPager.getCurrentItem();
        ArrayList<String> webpages = arguments.getStringArrayList("webPages");
        ArrayList<String> titles = arguments.getStringArrayList("titles");
        String website = webpages.get(position);
        String title = titles.get(position);
        if (website != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, website);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.Share)));
        }
    }

    /**
     * Opens the current page's "sources" URL with ACTION_VIEW; null or empty entries are ignored,
     * the same rule updateShareVisibility uses.
     */
    public void openInBrowser() {
        ArrayList<String> sources = arguments.getStringArrayList("sources");
        String source = sources.get(viewPager.getCurrentItem());
        if (source != null && !source.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(source));
            Bundle extras = new Bundle();
            // toolbar color extra is only sent on 4.3+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                int toolbarColor = getResources().getColor(R.color.primaryColor);
                // Extra key read by custom-tabs capable browsers to tint their toolbar.
                extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read first because every later step, including the adapter's page count, depends on it;
        // an intent without extras leaves this null and the first lookup throws.
        arguments = getIntent().getExtras();

        handler = new Handler();
        // The theme is set before super.onCreate so it applies to the views inflated below.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);
        context = this;
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starting page; with no "position" extra getInt returns 0.
        int position = arguments.getInt("position");

        ArrayList<String> titles = arguments.getStringArrayList("titles");
        String title = titles.get(position);

        getSupportActionBar().setTitle(title);

        adapter = new FullPageAdapter();
        viewPager = (CustomViewPager) findViewById(R.id.awesomepager);
        viewPager.setAdapter(adapter);
        // The id is set before setCurrentItem so touch interception already targets the starting
        // page's WebView, e.g. position 2 gives id 102.
        viewPager.setChildId(position + 100);
        viewPager.setCurrentItem(position);

        findViewById(R.id.action_Share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCurrentPage();
            }
        });

        findViewById(R.id.action_Www).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInBrowser();
            }
        });

        // The page-change listener is attached only below, after the initial setCurrentItem, so
        // the starting page's share state is set here.
        updateShareVisibility();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int position) {
                // Points the pager at the newly selected page's WebView, e.g. selecting page 4
                // makes it look up id 104.
                viewPager.setChildId(position + 100);
                ArrayList<String> titles = arguments.getStringArrayList("titles");
                String title = titles.get(position);
                getSupportActionBar().setTitle(title);
                updateShareVisibility();
            }
        });

        // A missing "showAds" reads as false, so no ad view is created and onDestroy has nothing
        // to destroy.
        Boolean showAds = arguments.getBoolean("showAds");
        // valueOf throws IllegalArgumentException if the extra is not an exact ConsentStatus name;
        // a missing extra means UNKNOWN.
        consentStatus = ConsentStatus.valueOf(arguments.getString("consentStatus", "UNKNOWN"));
        if (showAds) {
            adView = new PublisherAdView(this);
            adView.setAdSizes(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppConfig.bannerAdUnitIds[AppConfig.appType]);
            adView.setAdListener(new PagerAdListener(this, adView));
            Log.d("adrequest", consentStatus.toString());
            PublisherAdRequest adRequest;
            // Only an explicit PERSONALIZED status sends a plain request; UNKNOWN and
            // NON_PERSONALIZED both add the npa extras.
            if (consentStatus == ConsentStatus.PERSONALIZED) {
                adRequest = new PublisherAdRequest.Builder().build();
            } else {
                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedAdsBundle());
                adRequest = builder.build();
            }
            ((LinearLayout)findViewById(R.id.adLayout)).addView(adView);
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view's resources before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen, returning to whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one PagerWebView per "fullPages" entry when the pager asks and removes it when the
     * pager drops it; no adapter state is saved or restored.
     */
    private class FullPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return arguments.getStringArrayList("fullPages").size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the WebView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            String link = arguments.getStringArrayList("fullPages").get(position);
            // Every "get" in the link is replaced, e.g. a link ending /get/12 loads /view/12.
            String img = link.replace("get", "view");

            WebView webView = new PagerWebView(context);

            // Matches the value CustomViewPager.setChildId receives for this position.
            webView.setId(position + 100);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setBackgroundColor(Color.TRANSPARENT);

            // Wraps the image in minimal HTML at full width; with wide viewport and overview mode
            // the page opens scaled to fit and can then be zoomed.
            String data = "<img src=\"" + img + "\" width=100%>";

            // The image URL doubles as the base URL, so the page's origin is the image's host.
            webView.loadDataWithBaseURL(img, data, "text/html", "utf-8", null);
            // HTTP auth challenges are answered only for the image's own host.
            webView.setWebViewClient(new AuthWebViewClient(Uri.parse(img).getHost()));
            ((CustomViewPager) pager).addView(webView, 0);
            return webView;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null leaves the pager no adapter state to restore.
            return null;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        /**
         * The object is the PagerWebView returned from instantiateItem.
         */
        @Override
        public void destroyItem(View pager, int position, Object object) {
            ((CustomViewPager) pager).removeView((PagerWebView) object);
        }
    }

    /**
     * Supplies the configured app id and API key as HTTP auth credentials to one host and cancels
     * challenges from any other host.
     */
    private class AuthWebViewClient extends WebViewClient {
        private final String authHost;

        AuthWebViewClient(String authHost) {
            this.authHost = authHost;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Hosts match case-insensitively; a null authHost (an image URL without a host)
            // cancels every challenge.
            if (authHost != null && authHost.equalsIgnoreCase(host)) {
                handler.proceed(AppConfig.appIds[AppConfig.appType], AppConfig.apiKeys[AppConfig.appType]);
            } else {
                handler.cancel();
            }
        }
    }

    /**
     * ViewPager that lets the current page's WebView keep horizontal drags unless the WebView is
     * already scrolled to the edge in the drag's direction.
     */
    public static class CustomViewPager extends ViewPager {

        private int childId;

        public CustomViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // childId is 0 until setChildId is called and at least 100 afterwards.
            if (childId > 0) {
                PagerWebView child = (PagerWebView) findViewById(childId);
                if (child != null) {
                    try {
                        // Dragging right of the last down point while the page shows its left edge
                        // lets the pager check for a swipe to the previous page; dragging left at
                        // the right edge does the same toward the next page.
                        if (event.getX() > child.lastDownX) {
                            if (child.atStart) {
                                return super.onInterceptTouchEvent(event);
                            }
                        }
                        else if (event.getX() < child.lastDownX) {
                            if (child.atEnd) {
                                return super.onInterceptTouchEvent(event);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // ACTION_DOWN always reaches the pager so it records where the gesture starts; other
            // events are left to the WebView, which then scrolls or zooms.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                return super.onInterceptTouchEvent(event);
            }
            return false;
        }

        public void setChildId(int id) {
            childId = id;
        }
    }

    /**
     * WebView that reports taps to toggle the action bar and tracks whether its horizontal scroll
     * sits at the left or right edge, for CustomViewPager to read.
     */
    public class PagerWebView extends WebView {

        float startX;
        float startY;
        private Boolean moved;
        private float lastDownX;
        private boolean atStart = false;
        private boolean atEnd = false;
        private boolean inMiddle = false;

        public PagerWebView(Context context) {
            super(context);
        }

        public void toggleControls() {
            // A posted Runnable is queued as a message with what 0, so this sees a pending toggle:
            // a first tap schedules it, and a second tap within 250 ms cancels it, leaving the bar
            // unchanged.
            if (!handler.hasMessages(0)) {
                handler.postDelayed(toggleRunnable, 250);
            } else {
                handler.removeCallbacks(toggleRunnable);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int eventaction = event.getAction();
            if (eventaction == MotionEvent.ACTION_DOWN) {
                moved = false;
                startX = event.getX();
                startY = event.getY();
            }
            // A tap is an up event no more than 10 px from the down point on each axis, e.g. down
            // at (100, 200) and up at (108, 195) still counts.
            moved = (Math.abs(startX - event.getX()) > 10 || Math.abs(startY - event.getY()) > 10);
            if (eventaction == MotionEvent.ACTION_UP && !moved) {
                toggleControls();
            }

            int range = computeHorizontalScrollRange();
            int extent = computeHorizontalScrollExtent();
            int offset = computeHorizontalScrollOffset();

            // Right edge of the visible area in scroll coordinates.
            int right = extent + offset;

            // Edges are recomputed on every event; e.g. range 2000, extent 1080 and offset 920
            // give right 2000, so atEnd is true and atStart false. Content that fits the width
            // sets both.
            if (offset == 0) {
                atStart = true;
            } else {
                atStart = false;
            }

            if (right >= range) {
                atEnd = true;
            } else {
                atEnd = false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (atStart || atEnd) {
                        inMiddle = false;
                    } else {
                        inMiddle = true;
                    }
                    // CustomViewPager compares later event x values against this to get the drag
                    // direction.
                    lastDownX = event.getX();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (!inMiddle) {
                        if (event.getX() > lastDownX) {
                        } else if (event.getX() < lastDownX) {
                            if (atEnd) {
                            }
                        }
                    }
                    break;
                }
            }
            // Scrolling, zooming and other handling always stay with WebView; nothing is consumed
            // here.
            return super.onTouchEvent(event);
        }
    }

    public class PagerAdListener extends AdListener {
        private PublisherAdView adView;

        /**
         * Hides the ad view at once so the layout shows no empty banner until onAdLoaded makes it
         * visible.
         */
        public PagerAdListener(Context context, PublisherAdView adView) {
            this.adView = adView;
            this.adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
