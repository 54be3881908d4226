// Stand-in for Google Mobile Ads' PublisherAdView: a plain grey box of a phone's smart banner size
// (full width, 50dp high) whose loads succeed on the main looper, as there is no ad server.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
    private AdListener listener;
    private PublisherAdRequest request;

    public PublisherAdView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        this.request = request;
        // Every load succeeds here; the real view calls onAdFailedToLoad when no ad is served.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    /** The request of the last load, as the ad server would have received it. */
    public PublisherAdRequest getAdRequest() {
        return request;
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
