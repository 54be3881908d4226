/*
 * Lists feeds in a sidebar with an extra first row that totals their article counts. Row 0 is the
 * total, and row i shows items.get(i - 1). The constructor stores itself in the static
 * FeedCallback.adapter, and image loads read that adapter's context, so the most recently built
 * SidebarAdapter supplies it. Each feed's links, images, name and blogImage are read, and links
 * and images must be non-null. Feeds with no links collapse their row instead of being removed
 * from the count.
 */
package com.nordezo.frontpageslib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.nordezo.frontpages.R;

import java.util.List;

public class SidebarAdapter extends ArrayAdapter<FeedCallback> {
    private final Context context;
    List<FeedCallback> items;
    /**
     * There are 18 colours indexed by position, so the total row always gets 0xFF16A085 and feed
     * rows start at index 1.
     */
    int[] colors = { 0xFF16A085, 0xFF2ECC71, 0xFF27AE60, 0xFF3498DB, 0xFF2980B9,
            0xFF9B59B6, 0xFF8E44AD, 0xFF34495E, 0xFF2C3E50,
            0xFFF1C40F, 0xFFF39C12, 0xFFE67E22, 0xFFD35400, 0xFFE74C3C, 0xFFC0392B, 0xFFBDC3C7, 0xFF95A5A6, 0xFF7F8C8D };
    public SidebarAdapter(Context context, List<FeedCallback> items) {
        super(context, R.layout.rssitem, items);
        this.context = context;
        this.items = items;
        // A later SidebarAdapter replaces this static reference for every user of
        // FeedCallback.adapter.
        FeedCallback.adapter = this;
    }

    static class SidebarViewHolder {
        public TextView label;
        public TextView labelCount;
        public ImageView icon;
        public LinearLayout overlay;
        public LinearLayout rightThing;
    }

    @Override
    public int getCount() {
        if(items != null) {
            // The extra one is the total row at position 0, which is why feed rows read
            // items.get(position - 1).
            return items.size() + 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.rssitem, null);
            // configure view holder
            SidebarViewHolder viewHolder = new SidebarViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.label);
            viewHolder.labelCount = (TextView) convertView.findViewById(R.id.labelCount);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.overlay = (LinearLayout) convertView.findViewById(R.id.overlay);
            viewHolder.rightThing = (LinearLayout) convertView.findViewById(R.id.rightthing);
            convertView.setTag(viewHolder);
        }
        // fill data
        SidebarViewHolder holder = (SidebarViewHolder) convertView.getTag();
        // rLayout is looked up on each bind rather than cached in the holder, because its
        // visibility changes per row.
        RelativeLayout rLayout = (RelativeLayout) convertView.findViewById(R.id.rLayout);
        if(position == 0) {
            // Each feed adds at most 100 to the total, so a feed with 250 articles counts as 100.
            int count = 0;
            for(FeedCallback item : items) {
                int feedCount = item.links.size();
                if(feedCount > 100)
                    feedCount = 100;
                count += feedCount;
            }
            holder.label.setText(context.getResources().getString(R.string.all));
            holder.labelCount.setText(Integer.toString(count));
            holder.overlay.setBackgroundColor(colors[position % colors.length]);
            holder.rightThing.setBackgroundColor(colors[position % colors.length]);
            // The total row is transparent, while feed rows get a tinted background.
            convertView.setBackgroundColor(0x00FFFFFF);
        }
        else {
            FeedCallback item = items.get(position - 1);
            if(item.links.size() == 0) {
                // Feeds with no articles hide their row. The view is returned early, so the VISIBLE
                // set at the end is skipped; a reused view is shown again only when it later fills
                // a non-empty row.
                rLayout.setVisibility(View.GONE);
                return convertView;
            }
            holder.label.setText(item.name);
            holder.labelCount.setText(Integer.toString(item.links.size()));
            Uri blogImageUri = null;
            // An empty blogImage string is treated the same as a missing one.
            if(item.blogImage != null && item.blogImage.length() > 0)
                blogImageUri = Uri.parse(item.blogImage);
            Uri articleImageUri = null;
            // Only the first image is used, and it takes priority over the blog image.
            if(item.images.size() > 0 && item.images.get(0) != null)
                articleImageUri = Uri.parse(item.images.get(0));

            // Article images are fitted inside 80x80, while blog images are centre-cropped to fill
            // it.
            if(articleImageUri != null && articleImageUri.toString().length() > 0) {
                Picasso.with(FeedCallback.adapter.context).load(articleImageUri)
                        .resize(80, 80)
                        .centerInside()
                        .noFade()
                        .into(holder.icon);
            }
            else if(blogImageUri != null) {
                Picasso.with(FeedCallback.adapter.context).load(blogImageUri)
                        .resize(80, 80)
                        .centerCrop()
                        .noFade()
                        .into(holder.icon);
            }
            else {
                // Setting opaque white also clears the image left over in a recycled row.
                holder.icon.setImageDrawable(new ColorDrawable(0xFFFFFFFF));
            }
            int theColor = colors[position % colors.length];
            holder.overlay.setBackgroundColor(theColor);
            holder.rightThing.setBackgroundColor(theColor);
            // Adding 0x20000000 to an opaque colour overflows the alpha byte. For example,
            // 0xFF2ECC71 + 0x20000000 wraps to 0x1F2ECC71, a faint tint with alpha 0x1F.
            if(position % 2 == 0)
                convertView.setBackgroundColor(theColor + 0x20000000);
            else
                convertView.setBackgroundColor(theColor + 0x20000000);
        }
        // This re-shows a recycled row that an empty feed had hidden.
        rLayout.setVisibility(View.VISIBLE);
        return convertView;
    }
}
