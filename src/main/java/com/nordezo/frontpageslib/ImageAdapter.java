/*
 * Adapter for a grid of image tiles from one section of the hosting HorizontalPagerActivity's
 * pages, chosen by sectionIndex. Each tile loads its image with Picasso through
 * SquareTransformation, which crops to a width-to-height ratio of 1 to 1.2. SquareImageView
 * measures itself at the same ratio. Sections 3 and 4 also show a label tinted with a color picked
 * from the item's region.
 */
package com.nordezo.frontpageslib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import com.nordezo.frontpages.R;

import java.net.URL;

public class ImageAdapter extends BaseAdapter {
    private Activity activity;
    public int sectionIndex;
    public int screenWidth;

    int[] colorPalette = {0xFF16A085, 0xFF2ECC71, 0xFF27AE60, 0xFF3498DB, 0xFF2980B9, 0xFF9B59B6, 0xFF8E44AD, 0xFF34495E,
            0xFF2C3E50, 0xFFF1C40F, 0xFFF39C12, 0xFFE67E22, 0xFFD35400, 0xFFE74C3C, 0xFFC0392B, 0xFFBDC3C7,
            0xFF95A5A6, 0xFF7F8C8D};

    /**
     * The activity must be a HorizontalPagerActivity, since every data read casts it; width is
     * only compared against 320.
     */
    public ImageAdapter(Activity activity, int width) {
        this.activity = activity;
        screenWidth = width;
    }

    @Override
    public int getCount() {
        // Returns 0 until pages exists and holds a list for this section.
        if (((HorizontalPagerActivity)activity).pages==null || ((HorizontalPagerActivity)activity).pages[sectionIndex] == null) {
            return 0;
        }
        return ((HorizontalPagerActivity)activity).pages[sectionIndex].size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        String thumbUrl;

        FeedItem item;

        // Rows are inflated once and their views cached in a ViewHolder tag. Recycled rows reuse
        // them, so label visibility is set again on every call.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.imageitem, null);
            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) view.findViewById(R.id.label);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        item = (FeedItem) ((HorizontalPagerActivity)activity).pages[sectionIndex].get(position);
        URL url;

        // Section 4 shows siteScreen; every other section uses thumbnail.
        if (sectionIndex == 4) {
            url = item.siteScreen;
        } else {
            url = item.thumbnail;
        }

        if (url != null ) {
            thumbUrl = url.toString();
            // Above a width of 320, each "gets" in the URL becomes "get300".
            if (screenWidth>320) {
                thumbUrl = thumbUrl.replace("gets", "get300");
            }
            Picasso.with(activity).load(thumbUrl)
                    .transform(new SquareTransformation())
                    .into(viewHolder.image);
            // The title is set only when there is an image URL; section 3 replaces it with the
            // region below.
            viewHolder.label.setText(item.title);
        }

        if (sectionIndex==4) {
            viewHolder.label.setVisibility(View.VISIBLE);
            // The region hash remainder (0 to 9) is shifted by 4, scaled to the palette length and
            // floored. Remainder 5 gives (5+4)%10 = 9, and 0.9 × 18 = 16.2, so index 16.
            int colorIndex = (int)Math.floor( ((Math.abs(item.region.hashCode()) + 4) % 10) / 10.0 * colorPalette.length);
            // Subtracting 1 << 28 lowers the top (alpha) byte of each 0xFF palette entry to 0xEF,
            // leaving the label slightly see-through.
            viewHolder.label.setBackgroundColor((colorPalette[colorIndex]-(1 << 28)));
        } else if (sectionIndex==3) {
            viewHolder.label.setText(item.region);
            viewHolder.label.setVisibility(View.VISIBLE);
            // Same pick without the shift: remainder 5 gives 0.5 × 18 = 9, index 9.
            int colorIndex = (int) Math.floor( (Math.abs(item.region.hashCode()) % 10) / 10.0 * colorPalette.length);
            viewHolder.label.setBackgroundColor((colorPalette[colorIndex]-(1 << 28)));
        } else {
            viewHolder.label.setVisibility(View.GONE);
        }

        return view;
    }

    static class ViewHolder {
        public ImageView image;
        public TextView label;
    }

    public static class SquareImageView extends ImageView {
        public SquareImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Height is 1.2 times the measured width, matching the crop in SquareTransformation.
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth()*1.2) );
        }
    }

    public class SquareTransformation implements Transformation {
        @Override public Bitmap transform(Bitmap source) {
            // Crops a centered square width from the top, 1.2 times as tall but capped at the
            // source height. 400×300 gives x 50 and a 300×300 result; 300×500 gives a 300×360
            // result.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = 0;

            int h = (int)(size*1.2);
            h = (h>source.getHeight()) ? source.getHeight() : h;
            Bitmap result = Bitmap.createBitmap(source, x, y, size, h);

            // Picasso expects a transformation to recycle its source when it returns a new bitmap.
            // createBitmap can return the source itself, which must not be recycled.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override public String key() {
            // Picasso adds this key to its cache key, so transformed images are cached apart from
            // plain ones.
            return "square()";
        }
    }
}
