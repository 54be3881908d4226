/*
 * Lists the articles passed in the launching intent, newest first, and opens a tapped article's
 * source URL in a browser, with an optional banner ad. The extras carry parallel lists (titles,
 * images, logos, sources, feed names, dates) in their original order. Rather than reorder them,
 * onCreate builds a list of original indexes sorted by date, and the click handler maps each list
 * position through it. Any consent status other than PERSONALIZED adds the npa extras to the ad
 * request, and the ad stays hidden until it has loaded.
 */
package com.nordezo.frontpageslib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nordezo.frontpages.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RssDetailActivity extends AppCompatActivity {

    /**
     * Holds the parallel article lists and the sorted indexes; DateDescComparator reads its dates,
     * so they must be filled before sorting.
     */
    ArticleListAdapter listAdapter = null;
    PublisherAdView adView;
    ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private Bundle nonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rssdetail);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar2);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        String caption = extras.getString("title");
        String defaultImage = extras.getString("logo");
        Boolean allTogether = extras.getBoolean("allTogether");
        ArrayList<String> titles = extras.getStringArrayList("titles");
        ArrayList<String> imageUrls = extras.getStringArrayList("images");
        ArrayList<String> fallbackImages = extras.getStringArrayList("logos");
        final ArrayList<String> sources = extras.getStringArrayList("sources");
        long[] dates = extras.getLongArray("dates");
        ArrayList<String> feeds = extras.getStringArrayList("names");

        getSupportActionBar().setTitle(caption);

        ListView rssDetailList = (ListView)findViewById(R.id.rssDetailList);
        listAdapter = new ArticleListAdapter(RssDetailActivity.this, titles);
        listAdapter.imageUrls = imageUrls;
        listAdapter.subtitles = feeds;
        listAdapter.fallbackImages = fallbackImages;
        listAdapter.useSubtitles = allTogether;
        listAdapter.defaultSubtitle = caption;
        listAdapter.dates = new ArrayList<Long>();
        // The length of dates sets the article count for both loops; a missing "dates" extra
        // leaves dates null and this loop throws.
        for(int i = 0; i < dates.length; i++) {
            listAdapter.dates.add(dates[i]);
        }
        listAdapter.defaultImage = defaultImage;
        // Starts as 0..n-1 and is then sorted newest first, e.g. dates [100, 300, 200] give
        // indexes [1, 2, 0].
        listAdapter.indexes = new ArrayList<Integer>();
        for(int i = 0; i < dates.length; i++) {
            listAdapter.indexes.add(i);
        }
        // Collections.sort is stable, so articles with equal dates keep their original order.
        Collections.sort(listAdapter.indexes, new DateDescComparator());

        rssDetailList.setAdapter(listAdapter);

        rssDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the tapped row to its original index, so with indexes [1, 2, 0] row 0 opens
                // sources.get(1).
                String url = sources.get(listAdapter.indexes.get(position));
                // Null or empty URLs are ignored, so tapping such a row does nothing.
                if (url != null && url.length() > 0) {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        Bundle extras = new Bundle();
                        // toolbar color extra is only sent on 4.3+
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            int toolbarColor = RssDetailActivity.this.getResources().getColor(R.color.primaryColor);
                            extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                        }
                        // Below API 18 this attaches an empty bundle.
                        browserIntent.putExtras(extras);
                        startActivity(browserIntent);
                    }
                }
            }
        });

        Boolean showAds = extras.getBoolean("showAds");
        // valueOf throws IllegalArgumentException if the extra is not an exact ConsentStatus name;
        // a missing extra means UNKNOWN.
        consentStatus = ConsentStatus.valueOf(extras.getString("consentStatus", "UNKNOWN"));
        if (showAds) {
            adView = new PublisherAdView(RssDetailActivity.this);
            adView.setAdSizes(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppConfig.bannerAdUnitIds[AppConfig.appType]);
            adView.setAdListener(new RssAdListener(this, adView));
            Log.d("adrequest", consentStatus.toString());
            PublisherAdRequest adRequest;
            // UNKNOWN and NON_PERSONALIZED both get the npa extras.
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
        if (adView != null) {
            // Releases the ad view before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Orders original indexes by their dates, largest first.
     */
    public class DateDescComparator implements Comparator<Integer> {

        @Override
        public int compare(Integer first, Integer second) {
            // Comparing second to first gives descending order, e.g. indexes 0 and 1 with dates
            // 100 and 300 compare 300 to 100, a positive result, so 1 sorts ahead of 0.
            return listAdapter.dates.get(second).compareTo(listAdapter.dates.get(first));
        }
    }

    /**
     * Hides the banner on construction and shows it once an ad has loaded.
     */
    public class RssAdListener extends AdListener {
        private PublisherAdView adView;

        public RssAdListener(Context context, PublisherAdView adView) {
            this.adView = adView;
            this.adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);
        }
    }
}
