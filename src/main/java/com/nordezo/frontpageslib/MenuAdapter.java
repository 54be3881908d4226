package com.nordezo.frontpageslib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nordezo.frontpages.R;

/**
 * The drawer's rows, in the order onDrawerItemSelected handles them: 0 choose date, 1 refresh,
 * 2 info, 3 remove ads.
 */
public class MenuAdapter extends ArrayAdapter<String> {
    /** True while the remove-ads row is not offered: until billing reports a price, or once ads are removed. */
    public boolean gmsMissing = true;
    /**
     * Shown after row 3's label. While it is empty, the label ends in a single space.
     */
    public String removeAdsPrice = "";

    public MenuAdapter(Context context) {
        // The rows come from the Menu string array, so its order must match the positions
        // onDrawerItemSelected handles.
        super(context, R.layout.menuitem, R.id.label, context.getResources().getStringArray(R.array.Menu));
    }

    @Override
    public String getItem(int position) {
        // Only the remove-ads row carries the price.
        if (position == 3) {
            return super.getItem(position) + " " + removeAdsPrice;
        }
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The row count stays the same, as the callers only invalidate the list: a row that is not
        // offered is hidden instead.
        view.findViewById(R.id.label).setVisibility(position == 3 && gmsMissing ? View.GONE : View.VISIBLE);
        return view;
    }
}
