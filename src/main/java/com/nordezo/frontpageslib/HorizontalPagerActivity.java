/*
 * Shows a drawer-driven screen whose ViewPager holds one RSS list page and five thumbnail grids of
 * front pages for the date stored in MyApp. reloadPages starts a PageLoadTask; when it finishes,
 * its onPostExecute sorts the fetched items into the shared pages array by category, then
 * refreshes the grids and rebuilds the RSS rows from category-4 items. The ad chain runs in a
 * fixed order: onCreate calls loadConfig, which may download remote ad settings, then
 * requestConsent, and only a consent outcome calls loadAds. Billing callbacks set adsRemoved,
 * which every ad path checks before showing anything.
 */
package com.nordezo.frontpageslib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.astuetz.PagerSlidingTabStrip;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nordezo.frontpages.R;
import com.pkmmte.pkrss.PkRSS;
import com.pkmmte.pkrss.RequestCreator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalPagerActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler  {

    /**
     * Five lists indexed by FeedItem.categoryIndex, rebuilt by PageLoadTask.onPostExecute. It
     * stays null until the first load completes, and bindPlaceholder reads that null as "still
     * loading".
     */
    ArrayList[] pages;
    PublisherAdView adView;
    ConsentForm consentForm;
    BillingProcessor billingProcessor;
    private String productId;
    /**
     * Set from billing results; loadAds, requestConsent, the banner listener, the interstitial on
     * grid taps and the showAds extras passed to detail screens all check it.
     */
    boolean adsRemoved = false;
    /**
     * Stays UNKNOWN until a consent callback sets it. Any value other than PERSONALIZED makes
     * every ad request carry the non-personalized extras.
     */
    ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private ViewPager categoryPager;
    PagerSlidingTabStrip tabStrip;
    /**
     * Counts grid taps since the last interstitial was shown; the grid click handler resets it to
     * 0 after showing one.
     */
    int adClickCount = 0;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * One RSS page at position 0 plus five grid pages at positions 1 to 5.
     */
    private static int pageCount = 6;
    /**
     * Hold the grid tap that was interrupted by an interstitial, so that onAdClosed can open it
     * afterwards.
     */
    int pendingCategory = -1;
    int pendingItem = -1;
    /**
     * At most one page load is tracked; reloadPages and onDestroy cancel it before replacing or
     * dropping it.
     */
    PageLoadTask pageLoadTask = null;
    /**
     * Both are written on the background thread on each fetch attempt inside PageLoadTask.
     */
    public long lastLoadTime = 0;
    public boolean refreshing;
    /**
     * Set to true when a detail activity is started, so the next onRestart keeps the chosen date
     * instead of resetting it to today.
     */
    private Boolean returningFromDetail;
    public Boolean dateChosen;
    private InterstitialAd interstitialAd;
    /**
     * Filled from preferences when the activity is launched with the widget "showItem" action; the
     * first completed page load opens that item and resets both to -1.
     */
    private int savedItem = -1;
    private int savedCategory = -1;

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Keeps the banner hidden from the moment it is attached until an ad has actually loaded, so
     * an empty banner slot never takes space.
     */
    public class AdVisibilityListener extends AdListener {

        private PublisherAdView adView;

        public AdVisibilityListener(Context context, PublisherAdView adView) {
            this.adView = adView;
            if (null != this.adView)
                this.adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            // The purchase can complete after the request was sent, so adsRemoved is checked again
            // here before the banner is shown.
            if (!adsRemoved && null != this.adView) {
                this.adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the banner is hidden here; interstitials are blocked at show time by the adsRemoved
     * check in the grid click handler.
     */
    private void hideAds() {
        if (null != adView) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the interstitial and the banner view only on the first call. Every call requests a
     * new banner ad. It can run more than once, because consent callbacks and consent changes from
     * the info screen all end here.
     */
    private void loadAds() {
        if (adsRemoved) return;
        if (null == interstitialAd) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitIds[AppConfig.appType]);
            AdRequest adRequest;
            if (consentStatus == ConsentStatus.PERSONALIZED) {
                adRequest = new AdRequest.Builder().build();
            } else {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // Attaches the "npa" extra, which the AdMob adapter reads to request
                // non-personalized ads, whenever the user has not chosen personalized ads.
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, createNpaExtras());
                adRequest = adRequestBuilder.build();
            }
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                // Opens the item whose tap triggered the interstitial, then loads the next
                // interstitial so a later tap finds one ready. The new request uses the consent
                // status current at close time.
                @Override
                public void onAdClosed() {
                    pagerAdapter.openItem(pendingCategory, pendingItem);
                    AdRequest adRequest;
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        adRequest = new AdRequest.Builder().build();
                    } else {
                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, createNpaExtras());
                        adRequest = adRequestBuilder.build();
                    }
                    interstitialAd.loadAd(adRequest);
                }
            });
        }
        // The banner is added to adLayout once; later calls only load a new ad into the same view.
        if (null == adView) {
            adView = new PublisherAdView(this);
            adView.setAdSizes(AdSize.SMART_BANNER);
            adView.setVisibility(View.GONE);
            adView.setAdUnitId(AppConfig.bannerAdUnitIds[AppConfig.appType]);
            adView.setAdListener(new AdVisibilityListener(this, adView));
            LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.adLayout);
            adLayout.addView(adView);
        }
        PublisherAdRequest publisherAdRequest;
        Log.d("adrequest", consentStatus.toString());
        if (consentStatus == ConsentStatus.PERSONALIZED) {
            publisherAdRequest = new PublisherAdRequest.Builder().build();
        } else {
            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, createNpaExtras());
            publisherAdRequest = adRequestBuilder.build();
        }
        adView.loadAd(publisherAdRequest);
    }

    /**
     * Resets the grid placeholders, drops the cached items, stops every tracked RSS download and
     * the previous page load, and then starts a new PageLoadTask. When offline it returns after
     * updating the placeholders, which then show the no-connection text, and the pages from the
     * last load are kept.
     */
    private void reloadPages(boolean refreshEnabled) {
        // Indexes 0 to 4 map to pager positions 1 to 5, the grid pages. Position 0 is the RSS list
        // and has no placeholder.
        for (int pageIndex = 0; pageIndex < 5; pageIndex++) {
            View pageView = pagerAdapter.pageViews[pageIndex + 1];
            bindPlaceholder(pageView, pageIndex + 1);
        }
        ListView menu = (ListView) findViewById(R.id.left_drawer);
        menu.invalidateViews();
        MyApp appState = ((MyApp) getApplicationContext());
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Cannot_connect), Toast.LENGTH_LONG).show();
            return;
        }
        if (null != appState.cachedItems) {
            appState.cachedItems = null;
        }
        if (null != pagerAdapter && null != pagerAdapter.rssAdapter) {
            pagerAdapter.rssAdapter.clear();
            pagerAdapter.rssAdapter.notifyDataSetChanged();
            // Only tasks recorded in runningTasks are cancelled here; loadRssFeeds records only
            // those it starts on the thread pool.
            for (AsyncTask task: pagerAdapter.runningTasks) {
                task.cancel(true);
            }
            pagerAdapter.runningTasks.clear();
        }
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the old load cannot
        // overwrite pages after the new one has started.
        if (null != pageLoadTask) {
            pageLoadTask.cancel(true);
            pageLoadTask = null;
        }
        if (pagerAdapter.rssCache != null) {
            pagerAdapter.rssCache.setCacheDuration("10");
        }
        pageLoadTask = new PageLoadTask();
        // False keeps the requested date fixed; true lets PageLoadTask step back through earlier
        // days when few items come back.
        pageLoadTask.refreshEnabled = refreshEnabled;
        // The string argument is not read by doInBackground.
        pageLoadTask.execute("");
    }

    /**
     * Maps a grid position to its category: position 1 gives category 4, and positions 2 to 5 give
     * categories 0 to 3 (for example, position 3 gives category 1). The message stays hidden only
     * when the device is online and that category has items. Otherwise the label shows the
     * no-connection text, "please wait" before the first load, or "no newspapers", and tapping it
     * reloads with date stepping enabled.
     */
    void bindPlaceholder(View view, int pageIndex) {
        if (null == view) return;
        int category = pageIndex > 1 ? pageIndex - 2 : 4;
        Boolean connected = isNetworkAvailable();
        TextView messageLabel = (TextView)view.findViewById(R.id.message);
        // Returns quietly when the page layout has no message label.
        if (null == messageLabel) {
            return;
        }
        if (connected && null != this.pages && this.pages[category].size() != 0) {
            messageLabel.setVisibility(View.GONE);
            return;
        }
        messageLabel.setVisibility(View.VISIBLE);
        if (!connected) {
            messageLabel.setText(getResources().getString(R.string.Cannot_connect));
        } else if (null == this.pages) {
            messageLabel.setText(getResources().getString(R.string.Please_wait));
        } else {
            messageLabel.setText(getResources().getString(R.string.No_newspapers_found));
        }
        messageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPages(true);
            }
        });
    }

    /**
     * Links page swipes to the tab strip and to lazy loading of the RSS page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The quick-return scroll listener on each grid can slide the tab strip up. Resetting
            // the translation during a swipe brings it back into view on every page.
            tabStrip.setTranslationY(0);
        }

        @Override
        public void onPageSelected(int position) {
            // needsReload is true once loadRssFeeds has run for the current page load, and
            // PageLoadTask clears it. Feeds are therefore fetched on selecting page 0 only when
            // they have not yet been loaded for the current page data.
            if (position == 0 && !pagerAdapter.needsReload) {
                pagerAdapter.loadRssFeeds();
            }
        }
    };

    private Bundle createNpaExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    // Detaches background callbacks and child views recursively so the views can be collected
    private void releaseViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        // Its children belong to its adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int childIndex = 0; childIndex < group.getChildCount(); childIndex++) {
                releaseViews(group.getChildAt(childIndex));
            }
            group.removeAllViews();
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        Log.d("Frontpages", "Billing Error");
    }

    /**
     * Reads the purchase state once billing is ready. When purchased, the menu adapter's
     * gmsMissing flag is set and the banner is hidden. Otherwise the purchase row gets the store
     * price and gmsMissing is cleared. When no listing details come back, the menu is left
     * unchanged.
     */
    @Override
    public void onBillingInitialized() {
        Log.d("Frontpages", "Billing Initialized");
        adsRemoved = billingProcessor.isPurchased(productId);
        ListView menu = (ListView) findViewById(R.id.left_drawer);
        MenuAdapter adapter = (MenuAdapter) menu.getAdapter();
        if (adsRemoved) {
            adapter.gmsMissing = true;
            hideAds();
            menu.invalidateViews();
            Log.d("Frontpages", "Ads are removed");
        } else {
            SkuDetails details = billingProcessor.getPurchaseListingDetails(productId);
            if (null != details) {
                Log.d("Frontpages", "Ads are not removed");
                adapter.removeAdsPrice = details.priceText;
                adapter.gmsMissing = false;
                menu.invalidateViews();
            }
        }
    }

    public static class DatePickerFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

        /**
         * Opens on the date currently stored in MyApp and clears the activity's dateChosen guard
         * for this dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ((HorizontalPagerActivity)getActivity()).dateChosen= false;
            MyApp appState = ((MyApp)getActivity().getApplicationContext());
            return new android.app.DatePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog, this, appState.year, appState.month, appState.day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // dateChosen is set to false when the dialog is built and to true on the first
            // date set, so a repeated callback from the same dialog does not reload twice.
            if (((HorizontalPagerActivity)getActivity()).dateChosen) return;
            ((HorizontalPagerActivity)getActivity()).dateChosen= true;
            // Stores the picked date and reloads with date stepping disabled, so the exact chosen
            // day is fetched. Calendar months are zero-based, matching what MyApp already holds.
            MyApp appState = ((MyApp)getActivity().getApplicationContext());
            appState.year = year;
            appState.month = month;
            appState.day = day;
            ((HorizontalPagerActivity)getActivity()).reloadPages(false);
            ((DrawerLayout)((HorizontalPagerActivity)getActivity()).findViewById(R.id.drawer_layout)).closeDrawers();
        }

    }

    /**
     * The item id is the drawer row position. 0 opens the date picker, 1 reloads the current date
     * without stepping back, 2 opens the info screen under request code 11, and 3 starts the
     * remove-ads purchase. Other positions do nothing.
     */
    public void onDrawerItemSelected(int itemId) {
        if (itemId == 1) {
            reloadPages(false);
            ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawers();
        } else if (itemId == 0) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        } else if (itemId  == 2) {
            Intent infoIntent = new Intent(this, InfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showAds", !adsRemoved);
            infoIntent.putExtras(bundle);
            startActivityForResult(infoIntent, 11 /* request code */);
        } else if (itemId  == 3) {
            billingProcessor.purchase(this, productId);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        ListView menu = (ListView) findViewById(R.id.left_drawer);
        MenuAdapter adapter = (MenuAdapter) menu.getAdapter();
        adapter.gmsMissing = true;
        adsRemoved = true;
        hideAds();
        menu.invalidateViews();
        Log.d("Frontpages", "Ads are removed");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor handles the result first; any other request code goes to the
        // default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // The info screen reports a consent change through the "Consent changed" extra.
        // requestConsent(false) then refreshes the status and loads ads without showing the
        // consent form again.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Boolean consentStatus = data.getBooleanExtra("Consent changed", false);
            if (consentStatus) {
                requestConsent(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The app type comes from manifest metadata and must be set before loadConfig, because
            // every AppConfig array is indexed by it. If the lookup fails, AppConfig.appType is
            // left as it was and productId stays null.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            AppConfig.appType = bundle.getInt("AppType");
            productId = AppConfig.removeAdsProductIds[AppConfig.appType];
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Starts the remote config, consent and ads chain. The ads themselves load only from later
        // consent callbacks.
        loadConfig();

        returningFromDetail = false;
        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.horpager);

        // Falls back to Huawei analytics when Google Play services are not installed
        try {
            PackageInfo packageinfo = getPackageManager().getPackageInfo(
                    "com.google.android.gms", 0);
            PackageInfoCompat.getLongVersionCode(packageinfo);
        } catch (PackageManager.NameNotFoundException nfe) {
            HiAnalyticsTools.enableLog();
            HiAnalytics.getInstance(this);
        }

        // The billing callbacks (onBillingInitialized, onProductPurchased, onBillingError) come
        // back to this activity.
        billingProcessor = new BillingProcessor(this, "YOUR_BASE64_LICENSE_KEY", this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar1);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, myToolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.setDrawerListener(toggle);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        toggle.syncState();
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new MenuAdapter(this));
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        setTitle(AppConfig.siteNames[AppConfig.appType]);
        pagerAdapter = new CategoryPagerAdapter(this);
        pagerAdapter.notifyDataSetChanged();
        categoryPager = (ViewPager) findViewById(R.id.categorypager);
        categoryPager.setAdapter(pagerAdapter);
        // Without animation, the pager opens on position 2, the category-0 grid.
        categoryPager.setCurrentItem(2, false);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(categoryPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        // App type 3 has a single page (see getCount), so the tabs are hidden. The grid may not be
        // instantiated yet at this point, hence the null check.
        if (AppConfig.appType == 3) {
            tabStrip.setVisibility(View.GONE);
            GridView gridView = (GridView) findViewById(R.id.gridview);
            if (null != gridView) {
                gridView.setPadding(0, 0, 0, 0);
            }
        }
        // The first load runs with date stepping enabled. When offline, onCreate stops here and
        // any widget request is ignored.
        reloadPages(true);
        if (!isNetworkAvailable()) return;
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            String widgetAction = intent.getExtras().getString("widgetAction");
            // A widget launch asks to reopen the last viewed item. Its category and position are
            // read from preferences and opened by PageLoadTask.onPostExecute once the pages exist.
            if (null != widgetAction && widgetAction.equals("showItem")) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                savedItem = settings.getInt("currentItem", -1);
                savedCategory = settings.getInt("currentCategory", -1);
            }

        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(android.widget.AdapterView parent, View view, int position, long id) {
            onDrawerItemSelected(position);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the ad view and billing service and cancels the page load so that no callback
        // reaches a destroyed activity. The view tree is released after super.onDestroy.
        if (null != this.adView) this.adView.destroy();
        if (null != billingProcessor) billingProcessor.release();
        if (null != pageLoadTask) {
            pageLoadTask.cancel(true);
            pageLoadTask = null;
        }
        if (pagerAdapter.rssCache != null) {
            pagerAdapter.rssCache.setCacheDuration("10");
        }
        super.onDestroy();
        releaseViews(findViewById(R.id.categorypager));
        System.gc();
    }

    @Override
    public void onStart() {
        // Sends a "MainScreen" view each time the activity becomes visible, including on returns
        // from detail screens.
        super.onStart();
        // Get tracker.
        Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerType.APP_TRACKER);
        // Set screen name.
        t.setScreenName("MainScreen");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds each page view once and keeps it in pageViews. destroyItem only detaches a view, so a
     * later instantiateItem re-adds the cached one. The adapter also owns the RSS list's adapter,
     * reader, cache and the download tasks it started.
     */
    private class CategoryPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        SidebarAdapter rssAdapter;
        Context context;
        /**
         * Set to true by loadRssFeeds and cleared by PageLoadTask.onPostExecute.
         */
        boolean needsReload;

        public View[] pageViews = new View[pageCount];
        PkRSS rssReader = null;
        List<AsyncTask> runningTasks = new ArrayList<AsyncTask>();
        RssCache rssCache = null;

        public CategoryPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pageNum) {
            // When AppConfig.appType is 3, getCount returns 1 and position 0 is forced to position
            // 1. The only page then shows the category-4 grid instead of the RSS list.
            if (AppConfig.appType==3) {
                pageNum = 1;
            }
            // Same mapping as bindPlaceholder: positions 0 and 1 both give category 4, and
            // positions 2 to 5 give categories 0 to 3.
            int category = pageNum > 1?pageNum - 2:4;
            View pageView = pageViews[pageNum];
            // A page that was built before is reattached instead of being inflated again.
            if (null != pageView) {
                ((ViewPager) container).addView(pageViews[pageNum], 0);
                return pageViews[pageNum];
            }
            // Position 0 is the RSS list. Its rows are filled later by loadRssFeeds, not here.
            if (pageNum == 0) {
                LayoutInflater inflater = getLayoutInflater();
                View rssView = inflater.inflate(R.layout.rsslist, null);
                pageViews[pageNum] = rssView;
                ((ViewPager) container).addView(pageViews[pageNum], 0);
                ListView rssList = (ListView) rssView.findViewById(R.id.rssList);
                ArrayList<FeedCallback> rssItems = new ArrayList<FeedCallback>();
                rssAdapter = new SidebarAdapter(getApplicationContext(), rssItems);
                rssList.setAdapter(rssAdapter);
                rssList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerType.APP_TRACKER);
                        t.setScreenName("RssScreen");
                        t.send(new HitBuilders.ScreenViewBuilder().build());
                        Intent rssIntent = new Intent(HorizontalPagerActivity.this, RssDetailActivity.class);
                        Bundle bundle = new Bundle();
                        FeedCallback feed;
                        // Row 0 combines all feeds, and row n shows feed n-1 of rssAdapter.items.
                        if (position == 0) {
                            bundle.putBoolean("allTogether", true);
                            bundle.putString("title", context.getResources().getString(R.string.all));
                            bundle.putString("region", "region");
                            ArrayList<String> titles = new ArrayList<String>();
                            ArrayList<String> images = new ArrayList<String>();
                            ArrayList<String> links = new ArrayList<String>();
                            ArrayList<Long> dates = new ArrayList<>();
                            ArrayList<String> names = new ArrayList<String>();
                            ArrayList<String> blogPics = new ArrayList<String>();
                            for (int rssItemIndex = 0; rssItemIndex < rssAdapter.items.size(); ++rssItemIndex) {
                                FeedCallback item = rssAdapter.items.get(rssItemIndex);
                                // Each feed contributes at most 20 entries. For example, feeds
                                // with 35 and 8 titles give 28 entries. names and logos repeat the
                                // feed's name and image once per entry, so all lists line up by
                                // index.
                                int max = Math.min(20, item.titles.size());
                                titles.addAll(item.titles.subList(0, max));
                                images.addAll(item.images.subList(0, max));
                                links.addAll(item.links.subList(0, max));
                                dates.addAll(item.dates.subList(0, max));
                                for (int titleIndex = 0; titleIndex < max; ++titleIndex) {
                                    names.add(item.name);
                                }
                                for (int titleIndex = 0; titleIndex < max; ++titleIndex) {
                                    blogPics.add(item.blogImage);
                                }
                            }
                            bundle.putStringArrayList("titles", titles);
                            bundle.putStringArrayList("images", images);
                            bundle.putStringArrayList("sources", links);
                            bundle.putStringArrayList("names", names);
                            bundle.putStringArrayList("logos", blogPics);
                            // Bundle takes dates only as a primitive long[], so the boxed values
                            // are copied over.
                            long[] dts = new long[dates.size()];
                            for (int dateIndex = 0; dateIndex < dates.size(); ++dateIndex) {
                                dts[dateIndex] = dates.get(dateIndex);
                            }
                            bundle.putLongArray("dates", dts);
                        } else {
                            feed = rssAdapter.items.get(position - 1);
                            bundle.putBoolean("allTogether", false);
                            bundle.putString("title", feed.name);
                            bundle.putStringArrayList("titles", feed.titles);
                            bundle.putStringArrayList("images", feed.images);
                            bundle.putStringArrayList("sources", feed.links);
                            bundle.putString("logo", feed.blogImage);
                            long[] datesArray = new long[feed.dates.size()];
                            int dateIndex = 0;
                            for (Long date: feed.dates) {
                                datesArray[dateIndex] = feed.dates.get(dateIndex);
                                ++dateIndex;
                            }
                            bundle.putLongArray("dates", datesArray);
                            // One empty name per title keeps the names list the same length as
                            // titles.
                            ArrayList<String> names = new ArrayList<String>();
                            for (int rssLinkIndex = 0; rssLinkIndex < feed.titles.size(); ++rssLinkIndex) {
                                names.add("");
                            }
                            bundle.putStringArrayList("names", names);
                        }
                        bundle.putBoolean("showAds", !adsRemoved);
                        bundle.putString("consentStatus",consentStatus.toString());
                        rssIntent.putExtras(bundle);
                        // Marks the return so that onRestart keeps the current date.
                        returningFromDetail = true;
                        startActivityForResult(rssIntent, 0 /* request code */);
                    }
                });
                return rssView;
            }
            // Positions 1 to 5 are thumbnail grids.
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.thumbs, null);
            bindPlaceholder(view, pageNum);
            Configuration cfg = getResources().getConfiguration();
            // Columns: 2 in portrait and 3 in landscape, raised to 3 and 4 on large screens. Only
            // the large-screen branch sets the grid's column count here; other sizes keep the
            // layout's value.
            int portraitColumnCount = 2;
            int landscapeColumnCount = 3;
            int columnCount = portraitColumnCount;
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columnCount = landscapeColumnCount;
            }
            GridView gridview = (GridView) view.findViewById(R.id.gridview);
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        gridview.setNumColumns(4);
                        columnCount = 4;
                    } else {
                        gridview.setNumColumns(3);
                        columnCount = 3;
                    }
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    break;
            }
            // Converts 38dp to pixels. The quick-return listener may slide the tab strip up by
            // that amount while the grid scrolls, and snaps it back into view.
            int gridTopPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
            QuickReturnListViewOnScrollListener.Builder builder = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.HEADER);
            builder.header(tabStrip);
            builder.minHeaderTranslation(-gridTopPadding);
            builder.isSnappable(true);
            gridview.setOnScrollListener(builder.build());

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Each item gets an equal share of the screen width; for example, 1080 px in portrait
            // on a normal screen gives 540 px items.
            int imageWidth = displaymetrics.widthPixels/columnCount;  // set item width to 1/columnCount parts of width
            ImageAdapter adapter = new ImageAdapter(HorizontalPagerActivity.this, imageWidth);
            // Gives the image adapter its category index, which is also used by the click handler
            // below.
            adapter.sectionIndex = category;
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
            animationAdapter.setAbsListView(gridview);
            animationAdapter.getViewAnimator().setInitialDelayMillis(10);
            animationAdapter.getViewAnimator().setAnimationDelayMillis(50);
            gridview.setAdapter(animationAdapter);
            animationAdapter.notifyDataSetChanged();
            pageViews[pageNum] = view;
            ((ViewPager) container).addView(pageViews[pageNum], 0);
            final int categoryIndex = category;
            gridview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    // For the first three taps the item always opens directly. From the fourth tap
                    // on, each tap has a one-in-two chance of showing a loaded interstitial, if
                    // ads are not removed. In that case the item is parked in the pending fields
                    // and opened from onAdClosed.
                    adClickCount++;
                    int probability = 0;
                    if (adClickCount > 3) probability = new Random().nextBoolean()?1:0;
                    if (!adsRemoved && null != interstitialAd && interstitialAd.isLoaded() && probability != 0) {
                        pendingCategory = categoryIndex;
                        pendingItem = position;
                        interstitialAd.show();
                        adClickCount = 0;
                    } else {
                        openItem(categoryIndex, position);
                    }
                }
            });
            return view;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            // App type 3 shows only the single page that instantiateItem forces to position 1.
            if (AppConfig.appType==3) {
                return 1;
            }
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public CharSequence getPageTitle(int number) {
            // Titles come from the Categories array by position; app type 3 always uses entry 3.
            String[] categories = getResources().getStringArray(R.array.Categories);
            if (AppConfig.appType==3) {
                return categories[3];
            }
            return categories[number];
        }

        public void openItem(int categoryIndex, int position) {
            // Category 4 items open their source in an external viewer; one without a source opens
            // nothing. All other categories go to the in-app newspaper pager, which receives the
            // whole category list.
            if (categoryIndex == 4) {
                Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerType.APP_TRACKER);
                t.setScreenName("SiteScreen");
                t.send(new HitBuilders.ScreenViewBuilder().build());
                // position indexes the category-4 list in the same order as the grid that was
                // tapped.
                FeedItem item = (FeedItem) pages[categoryIndex].get(position);
                if (null == item.source) return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.source.toString()));
                Bundle bundle = new Bundle();
                // Passes the app's primary color as the Custom Tabs toolbar color on API 18 and
                // above.
                if (Build.VERSION.SDK_INT >= 18) {
                    bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", getResources().getColor(R.color.primaryColor));
                }
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                openNewspaper(categoryIndex, position);
            }
        }

        /**
         * Sends the whole category as parallel lists of full pages, web pages, sources and titles,
         * plus the tapped index, so the newspaper pager can swipe between all items.
         */
        public void openNewspaper(int categoryIndex, int position) {
            Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerType.APP_TRACKER);
            t.setScreenName("NewsPaperScreen");
            t.send(new HitBuilders.ScreenViewBuilder().build());
            Intent i = new Intent(HorizontalPagerActivity.this, PagerActivity.class);
            ArrayList<String> fullpages = new ArrayList<String>();
            ArrayList<String> sites = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<String> sources = new ArrayList<String>();
            for (int pageIndex = 0; pageIndex < pages[categoryIndex].size(); pageIndex++) {
                FeedItem item = (FeedItem) pages[categoryIndex].get(pageIndex);
                fullpages.add(item.fullPage.toString());
                URL url = item.webPage;
                // A null webPage or source becomes "" so that the parallel lists stay the same
                // length and aligned by index.
                if (null != url) {
                    sites.add(url.toString());
                } else {
                    sites.add("");
                }
                url = item.source;
                if (null != url) {
                    sources.add(url.toString());
                } else {
                    sources.add("");
                }
                names.add(item.title);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putStringArrayList("fullPages", fullpages);
            bundle.putStringArrayList("webPages", sites);
            bundle.putStringArrayList("sources", sources);
            bundle.putStringArrayList("titles", names);
            bundle.putBoolean("showAds", !adsRemoved);
            bundle.putString("consentStatus", consentStatus.toString());
            i.putExtras(bundle);
            startActivityForResult(i, 0 /* request code */);
            // Marks the return so that onRestart keeps the current date.
            returningFromDetail = true;
        }

        /**
         * Returns early until the RSS page exists and pages have loaded. Each category-4 item that
         * has an rss URL becomes one feed row, fetched in the background.
         */
        public void loadRssFeeds() {
            if (null == rssAdapter) return;
            if (null == pages) return;
            if (null == pages[4]) return;
            // Marks the feeds as loaded for the current page data so that onPageSelected does not
            // start them again.
            pagerAdapter.needsReload = true;
            rssAdapter.clear();
            for (int rssLinkIndex = 0; rssLinkIndex < pages[4].size(); ++rssLinkIndex) {
                final FeedItem item = (FeedItem) pages[4].get(rssLinkIndex);
                if (null == item.rss) continue;
                final FeedCallback feed = new FeedCallback();
                feed.name = item.title;
                if (feed.name.length() == 0) {
                    if (null != item.source) {
                        feed.name = item.source.toString().replace("www.", "").replace("http://", "").replaceAll("/$", "");
                    } else {
                        feed.name = "?";
                    }
                }
                feed.baseUrl = item.rss.toString();
                rssAdapter.add(feed);
                if (null == rssCache) {
                    rssCache = new RssCache(context);
                }
                rssCache.cacheEnabled = false;
                // One reader is built lazily and shared by all feeds; it downloads through
                // rssCache.
                if (null == rssReader) {
                    PkRSS.Builder readerBuilder = new PkRSS.Builder(context);
                    readerBuilder.downloader(rssCache);
                    rssReader = readerBuilder.build();
                }
                // Each feed downloads on its own task. The blocking get() delivers the parsed
                // result to the FeedCallback, which is also the row already added to rssAdapter. A
                // failed download is only logged.
                AsyncTask<Void, Integer, Long> task = new AsyncTask<Void, Integer, Long>() {
                    protected Long doInBackground(Void... urls) {
                        RequestCreator request;
                        try {
                            RssParser parser = new RssParser();
                            request = rssReader.load(item.rss.toString());
                            request.safe(true);
                            request.tag(item.rss.toString());
                            request.callback(feed);
                            request.parser(parser);
                            request.get();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    protected void onPostExecute(Long result) {
                        runningTasks.remove(this);
                    }
                };
                // getMemoryClass returns megabytes. Above 32 MB the feeds download in parallel and
                // are tracked for cancellation; otherwise they run one at a time and are not
                // tracked.
                ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                int memoryClass = actManager.getMemoryClass();
                if (memoryClass > 32) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    runningTasks.add(task);
                } else {
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Overrides the AppConfig ad settings with values saved by an earlier ConfigDownloadTask and
     * keeps the built-in values when none are saved. checkTime is stored in seconds. For example,
     * a check 300 s ago skips the download and goes straight to consent. Both paths end in exactly
     * one requestConsent(true).
     */
    private void loadConfig() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        AppConfig.bannerAdUnitIds[AppConfig.appType] = settings.getString("s_adUnit1", AppConfig.bannerAdUnitIds[AppConfig.appType]);
        AppConfig.interstitialAdUnitIds[AppConfig.appType] = settings.getString("s_InterAdUnit1", AppConfig.interstitialAdUnitIds[AppConfig.appType]);
        AppConfig.admobPublisherIds[AppConfig.appType] = settings.getString("s_consentPublisherId", AppConfig.admobPublisherIds[AppConfig.appType]);
        long lastCheckTime = settings.getLong("checkTime", 0L);
        long currentTime = System.currentTimeMillis()/1000;
        Log.d("Frontpages", "CheckTimeStr " + ((currentTime - lastCheckTime)/60) + " minutes");
        // check for updates again after 12 minutes
        if (currentTime - lastCheckTime > 12 * 60) {
            Log.d("Frontpages", "Checking for updates");
            new ConfigDownloadTask().execute(AppConfig.appJsonUrls[AppConfig.appType]);
        } else {
            requestConsent(true);
        }
    }

    /**
     * A malformed privacy URL is logged and null is passed to the builder.
     */
    private ConsentForm buildConsentForm(Context cx)
    {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(AppConfig.privacyUrls[AppConfig.appType]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(cx, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d("consent", "Form closed");
                HorizontalPagerActivity.this.consentStatus = consentStatus;
                loadAds();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Loads ads with the current status, which is still UNKNOWN if nothing was set, so
                // the requests are non-personalized.
                Log.e("consent", errorDescription);
                loadAds();
            }

            @Override
            public void onConsentFormLoaded() {
                // Consent form loaded successfully.
                if(!isFinishing() && !adsRemoved) {
                    HorizontalPagerActivity.this.consentForm.show();
                }
            }

            @Override
            public void onConsentFormOpened() { }
        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        return builder.build();
    }

    /**
     * Does nothing after a purchase. Outside the EEA, consent is treated as PERSONALIZED. Inside
     * it, a known status is stored and used. An unknown one shows the form when formEnabled is
     * true; otherwise ads load with the status unchanged. A failed lookup still loads ads.
     */
    private void requestConsent(boolean formEnabled) {
        if (adsRemoved) return;
        ConsentInformation info = ConsentInformation.getInstance(this);
        info.requestConsentInfoUpdate( new String[] {
                AppConfig.admobPublisherIds[AppConfig.appType]
        }, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (info.isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                        case NON_PERSONALIZED:
                            Log.e("consent", consentStatus.toString());
                            HorizontalPagerActivity.this.consentStatus = consentStatus;
                            loadAds();
                            break;
                        default:
                            if (formEnabled) {
                                consentForm = buildConsentForm(HorizontalPagerActivity.this);
                                consentForm.load();
                                // load ads later, after user selects the option.
                            } else {
                                loadAds();
                            }
                            break;
                    }
                } else {
                    HorizontalPagerActivity.this.consentStatus = ConsentStatus.PERSONALIZED;
                    loadAds();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e("consent", errorDescription);
                loadAds();
            }
        });
    }

    // Downloads the remote ad configuration JSON.
    private class ConfigDownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection con = null;
            BufferedReader reader = null;
            try {
                //Connect
                con = (HttpURLConnection) (new URL(urls[0]).openConnection());
                con.connect();

                //Read
                InputStream is = con.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer buffer = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // A failed download leaves the saved settings and checkTime untouched, so the next
            // start tries again.
            if (null == res) {
                Log.d("Frontpages", "Update download failed.");
                requestConsent(true);
                return;
            }
            try {
                JSONObject json = new JSONObject(res);
                // All three keys under "android" must be present, or the JSONException path keeps
                // the old values. checkTime is saved only after a successful parse.
                JSONObject android = json.getJSONObject("android");
                String adUnit1 = android.getString("adUnit1");
                AppConfig.bannerAdUnitIds[AppConfig.appType] = adUnit1;
                String adInter1 = android.getString("adInter1");
                AppConfig.interstitialAdUnitIds[AppConfig.appType] = adInter1;
                String consentPublisherId = android.getString("consentPublisherId");
                AppConfig.admobPublisherIds[AppConfig.appType] = consentPublisherId;
                SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(HorizontalPagerActivity.this).edit();
                settings.putString("s_adUnit1", adUnit1);
                settings.putString("s_InterAdUnit1", adInter1);
                settings.putString("s_consentPublisherId", consentPublisherId);
                settings.putLong("checkTime", System.currentTimeMillis()/1000);
                settings.commit();
                Log.d("Frontpages", "Got update");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("Frontpages", "Update download failed");
            }
            // Consent is requested after every download outcome, so the ad chain always continues.
            requestConsent(true);
        }
    }


    private class PageLoadTask extends AsyncTask<String, Void, List<FeedItem>> {
        public boolean refreshEnabled = true;

        protected List<FeedItem> doInBackground(String... urls) {
            MyApp appState = ((MyApp)getApplicationContext());
            int saveYear = appState.year;
            int saveMonth = appState.month;
            int saveDay = appState.day;
            List<FeedItem> itemList = null;
            // Declared outside the loop so that the exit reason can be read afterwards. A break
            // leaves i at 1 or more, and running through all five tries leaves i at 0.
            int i;
            // Retries the fetch up to 5 times, stepping the selected date back one day after each
            // try, until at least 10 items of category 0 or 1 come back. With refreshEnabled false
            // the first result is kept whatever its size, so a date chosen in the picker is never
            // shifted. A cancelled load stops at once and leaves the date to the load that replaced
            // it.
            for (i = 5; i > 0; i--) {
                itemList = fetchPages();
                lastLoadTime = System.currentTimeMillis();
                refreshing = refreshEnabled;
                int pageCount = 0;
                // Counts only category 0 and 1 items toward the threshold of 10.
                for (int pageIndex = 0; pageIndex < itemList.size(); pageIndex++) {
                    if (itemList.get(pageIndex).categoryIndex == 0 || itemList.get(pageIndex).categoryIndex == 1) {
                        pageCount++;
                    }
                }
                if (!refreshEnabled || pageCount >= 10 || isCancelled()) break;
                // Steps the stored date back one day using a GMT+2 calendar. Day, month and year
                // roll over together; for example, 1 March becomes the last day of February.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
                c.set(Calendar.DAY_OF_MONTH, appState.day);
                c.set(Calendar.MONTH, appState.month);
                c.set(Calendar.YEAR, appState.year);
                c.add(Calendar.DAY_OF_YEAR, -1);
                appState.year = c.get(Calendar.YEAR);
                appState.month = c.get(Calendar.MONTH);
                appState.day = c.get(Calendar.DAY_OF_MONTH);
            }
            // After five short results, the date is restored to the one in use when the task
            // started, while the list from the last fetch is returned.
            if (i<=0) {
                appState.year = saveYear;
                appState.month = saveMonth;
                appState.day = saveDay;
            }
            return itemList;
        }

        protected List<FeedItem> fetchPages() {
            MyApp appState = ((MyApp)getApplicationContext());
            FrontpagesFetcher fetcher = new FrontpagesFetcher(
                    appState.year, appState.month, appState.day,
                    AppConfig.appIds[AppConfig.appType],
                    AppConfig.apiKeys[AppConfig.appType],
                    AppConfig.apiUrls[AppConfig.appType]
            );
            // Uses whatever date MyApp holds at call time, which the loop in doInBackground may
            // have stepped back.
            return fetcher.loadFrontpages(-1);
        }

        /**
         * Runs on the UI thread and only when the task was not cancelled. Items are sorted into
         * five lists by categoryIndex, which therefore must be in the range 0 to 4.
         */
        protected void onPostExecute(List<FeedItem> cachedItems) {
            MyApp appState = ((MyApp)getApplicationContext());
            appState.cachedItems = cachedItems;
            pages = new ArrayList[5];
            for (int pageCat = 0; pageCat < 5; pageCat++) pages[pageCat] = new ArrayList<FeedItem>();
            for (int pageIndex = 0; pageIndex < appState.cachedItems.size(); pageIndex++) {
                pages[appState.cachedItems.get(pageIndex).categoryIndex].add(appState.cachedItems.get(pageIndex));
            }
            ListView menu = (ListView) findViewById(R.id.left_drawer);
            menu.invalidateViews();
            TextView stickerView = (TextView)findViewById(R.id.sticker);
            Calendar today = Calendar.getInstance();
            // Compares against the device's local calendar. When the shown date is not today, a
            // sticker shows it as day/month/year, with the zero-based month plus one, and tapping
            // it opens the date picker.
            boolean isToday = (today.get(Calendar.YEAR) == appState.year) && (today.get(Calendar.MONTH) == appState.month) && (today.get(Calendar.DAY_OF_MONTH) == appState.day);
            if (!isToday) {
                stickerView.setVisibility(View.VISIBLE);
                stickerView.setText(appState.day + "/" + (appState.month + 1) + "/" + appState.year);
                stickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment newFragment = new DatePickerFragment();
                        newFragment.show(getSupportFragmentManager(), "datePicker");
                    }
                });
            } else {
                stickerView.setVisibility(View.GONE);
            }
            // Clears the flag so that the RSS rows are rebuilt from the new category-4 list.
            // loadRssFeeds returns early if page 0 has not been built yet.
            pagerAdapter.needsReload = false;
            pagerAdapter.loadRssFeeds();
            // Updates the placeholder and refreshes the grid adapter on each grid page that
            // already exists; pages built later read the new lists when they are created.
            for (int pageIndex = 0; pageIndex < 5; pageIndex++) {
                View pageView = pagerAdapter.pageViews[pageIndex + 1];
                bindPlaceholder(pageView, pageIndex + 1);
                if (null != pageView) {
                    GridView gridView = (GridView) pageView.findViewById(R.id.gridview);
                    if (null != gridView) {
                        SwingBottomInAnimationAdapter animationAdapter = (SwingBottomInAnimationAdapter) gridView.getAdapter();
                        animationAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Opens the widget's saved item once, then clears it so that later reloads do not open
            // it again.
            if (savedCategory >= 0 && savedItem >= 0) {
                pagerAdapter.openNewspaper(savedCategory, savedItem);
                savedItem = -1;
                savedCategory = -1;
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing and resuming the banner follows the activity lifecycle.
        if (null != this.adView) this.adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != this.adView) this.adView.resume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A restart that does not come back from a detail screen resets the date to the current
        // edition and reloads with date stepping.
        if (!returningFromDetail) {
            TimeZone tz = TimeZone.getTimeZone("GMT+2");
            MyApp appState = ((MyApp)getApplicationContext());
            Calendar c = Calendar.getInstance(tz);
            // The hour and the date are both read in GMT+2.
            if (c.get(Calendar.HOUR_OF_DAY) < 6) {
                c.add(Calendar.DAY_OF_YEAR, -1);
            }
            appState.year   = c.get(Calendar.YEAR);
            appState.month  = c.get(Calendar.MONTH);
            appState.day    = c.get(Calendar.DAY_OF_MONTH);
            reloadPages(true);
        }
        // The flag is cleared on every restart, so it covers only one return.
        returningFromDetail = false;
    }

}
