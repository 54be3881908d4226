/*
 * Renders one list row per article: a title, a relative date, a subtitle, a thumbnail and a
 * coloured tile showing a letter. The constructor sets only titles. The caller must assign
 * indexes, dates, imageUrls, useSubtitles and, when used, subtitles before rows are drawn. Each
 * row maps its position through indexes.get(position) into those lists. getCount returns
 * titles.size(), so indexes needs at least that many entries. Images load asynchronously through
 * Picasso, and the letter is cleared only once an image arrives.
 */
package com.nordezo.frontpageslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import com.nordezo.frontpages.R;

import java.util.List;

public class ArticleListAdapter extends ArrayAdapter<String> {
    private final Context context;
    List<String> titles;
    List<String> imageUrls;
    List<Long> dates;
    List<String> subtitles;
    List<Integer> indexes;
    Typeface typeface;
    String defaultImage;
    String defaultSubtitle;
    List<String> fallbackImages;
    Boolean useSubtitles;
    /**
     * There are 18 opaque ARGB colours, picked as colors[position % 18], so they repeat every 18
     * rows; for example, position 20 uses index 2, 0xFF27AE60.
     */
    int[] colors = { 0xFF16A085, 0xFF2ECC71, 0xFF27AE60, 0xFF3498DB, 0xFF2980B9,
            0xFF9B59B6, 0xFF8E44AD, 0xFF34495E, 0xFF2C3E50,
            0xFFF1C40F, 0xFFF39C12, 0xFFE67E22, 0xFFD35400, 0xFFE74C3C, 0xFFC0392B, 0xFFBDC3C7, 0xFF95A5A6, 0xFF7F8C8D };
    public ArticleListAdapter(Context context, List<String> items) {
        super(context, R.layout.rssdetailitem, items);
        this.context = context;
        this.titles = items;
        // The font is loaded once per adapter and applied to the letter view in every row.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFPixelate-Bold.ttf");
    }

    /**
     * Caches a row's child views on its tag, so recycled rows skip the findViewById lookups.
     */
    static class ArticleViewHolder {
        public TextView title;
        public TextView infoLabel1;
        public TextView infoLabel2;
        public ImageView icon;
        public LinearLayout rightThing;
        public TextView letter;
        public FrameLayout box;
    }

    @Override
    public int getCount() {
        // A null titles list gives an empty list rather than an exception.
        if(titles != null) {
            return titles.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.rssdetailitem, null);
            // configure view holder
            ArticleViewHolder viewHolder = new ArticleViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.label);
            viewHolder.infoLabel1 = (TextView) convertView.findViewById(R.id.infoLabel1);
            viewHolder.infoLabel2 = (TextView) convertView.findViewById(R.id.infoLabel2);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.rightThing = (LinearLayout) convertView.findViewById(R.id.rightthing);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.letter);
            viewHolder.box = (FrameLayout) convertView.findViewById(R.id.box);
            convertView.setTag(viewHolder);
        }
        // fill data
        final ArticleViewHolder holder = (ArticleViewHolder) convertView.getTag();
        // Dates of 0 or less, which is what a failed parse yields, leave the date label empty.
        CharSequence dateStringFinal = "";
        String subTitle = defaultSubtitle;
        // useSubtitles is a Boolean object, so it must be set; unboxing null throws.
        if(useSubtitles)
            subTitle = subtitles.get(indexes.get(position));
        long date = dates.get(indexes.get(position));
        if(date > 0) {
            // With minimum resolution of one day and transition of one week, dates within the past
            // week read as relative days, and older ones as an absolute date, each followed by a
            // time.
            dateStringFinal = DateUtils.getRelativeDateTimeString(this.context, date, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        }

        holder.title.setText(titles.get(indexes.get(position)));
        holder.infoLabel1.setText(dateStringFinal);
        holder.infoLabel2.setText(subTitle);
        Uri imageUri = null;
        String imageUrl = "";
        boolean square = true;
        // The bounds check lets imageUrls be shorter than titles; rows past its end fall through
        // to the default image.
        if (indexes.get(position) < imageUrls.size())
            imageUrl = imageUrls.get(indexes.get(position));
        // The order of choice is the row's own image, which is shown square-cropped, then
        // defaultImage, then the row's fallbackImages entry; the latter two are centre-cropped
        // instead.
        if(imageUrl == null || imageUrl.length() == 0) {
            square = false;
            imageUrl = defaultImage;
            if((imageUrl == null || imageUrl.length() == 0) && fallbackImages != null) {
                if(indexes.get(position) < fallbackImages.size())
                imageUrl = fallbackImages.get(indexes.get(position));
            }
        }
        // The letter is reset on every bind, so a recycled row shows it again until its new image
        // loads. subTitle must be non-empty because substring(0,1) throws on "".
        holder.letter.setText(subTitle.substring(0,1));
        int theColor = colors[position % colors.length];
        if(imageUrl != null) {
            imageUri = Uri.parse(imageUrl);
            if (imageUri != null && imageUri.toString().length() > 0) {
                if(square) {
                    // A target width of 0 keeps the aspect ratio at a height of 100 before
                    // SquareTransform crops the result.
                    Picasso.with(context).load(imageUri).resize(0, 100).transform(new SquareTransform()).into(holder.icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.letter.setText("");
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
                else {
                    Picasso.with(context).load(imageUri)
                            .resize(100, 100)
                            .centerCrop()
                            .noFade()
                            .into(holder.icon, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.letter.setText("");
                                }

                                @Override
                                public void onError() {

                                }
                            });
                }
            }
        }
        else
            holder.icon.setImageDrawable(new ColorDrawable(0x00FFFFFF));
        // The side strip and the letter box share the row's colour.
        holder.rightThing.setBackgroundColor(theColor);
        holder.box.setBackgroundColor(theColor);
        holder.letter.setTypeface(typeface);
        // Rows alternate between white and light grey by parity.
        if(position % 2 == 0)
            convertView.setBackgroundColor(0xFFFFFFFF);
        else
            convertView.setBackgroundColor(0xFFF2F2F2);
        return convertView;
    }
    /**
     * Crops a horizontally centred region from the top, as wide as the shorter side and up to 1.2
     * times that tall. For example, a 150x100 bitmap gives size 100, x 25 and h min(120,100)=100,
     * so a 100x100 result.
     */
    public class SquareTransform implements Transformation {

        @Override public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = 0;
            int h = Math.min((int) (size * 1.2),source.getHeight());
            Bitmap result = Bitmap.createBitmap(source, x, y, size, h);
            // createBitmap can return the source itself. Picasso expects a replaced source to be
            // recycled, but not one that is being returned.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        /**
         * The key becomes part of Picasso's cache key, so changing the crop logic without changing
         * this string can serve stale cached crops.
         */
        @Override public String key() { return "square()"; }
    }
}
