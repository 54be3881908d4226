/*
 * Adapter decorator that adds swipe-to-undo to a wrapped adapter. Once a list wrapper is attached,
 * it builds a SwipeUndoTouchListener around the shared callbacks. Rows can only be requested after
 * that attachment.
 */
package com.nhaarman.listviewanimations.itemmanipulation.swipeundo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nhaarman.listviewanimations.util.ListViewWrapper;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public abstract class SwipeUndoAdapter extends BaseAdapterDecorator {

    private SwipeUndoTouchListener touchListener;
    private SwipeUndoCallbacks callbacks;

    protected SwipeUndoAdapter(BaseAdapter adapter, SwipeUndoCallbacks callbacks) {
        super(adapter);
        this.callbacks = callbacks;
    }

    @Override
    public void setListViewWrapper(ListViewWrapper listViewWrapper) {
        super.setListViewWrapper(listViewWrapper);
        touchListener = new SwipeUndoTouchListener(listViewWrapper, callbacks);
        if (!(listViewWrapper.getListView() instanceof DynamicListView)) {
            listViewWrapper.getListView().setOnTouchListener(touchListener);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView needs the wrapper set first, so the adapter must be attached before the list
        // asks for rows.
        if (getListViewWrapper() == null) {
            throw new IllegalArgumentException("Call setAbsListView() on this SwipeUndoAdapter before setAdapter()!");
        }

        return super.getView(position, convertView, parent);
    }
}
