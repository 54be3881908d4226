package com.nhaarman.listviewanimations.itemmanipulation.swipeundo;

import android.view.View;
import android.view.ViewGroup;

import lib.listview.adapters.AdapterDecorator;
import lib.listview.adapters.util.ListViewWrapper;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

/**
 * Adapter decorator that puts SwipeUndoTouchListener on the list; the listener exists only after
 * setListViewWrapper has run.
 */
public abstract class SwipeUndoAdapter extends AdapterDecorator {

    private SwipeUndoTouchListener touchListener;
    private SwipeUndoCallbacks callbacks;

    protected SwipeUndoAdapter() {
        super(null);
    }

    @Override
    public void setListViewWrapper(ListViewWrapper listViewWrapper) {
        super.setListViewWrapper(listViewWrapper);
        touchListener = new SwipeUndoTouchListener(listViewWrapper, callbacks);
        // A DynamicListView is not given this touch listener here.
        if (!(listViewWrapper.getListView() instanceof DynamicListView)) {
            listViewWrapper.getListView().setOnTouchListener(touchListener);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fails fast when no wrapper is set, because the touch listener is created in
        // setListViewWrapper.
        if (getListViewWrapper() == null) {
            throw new IllegalArgumentException("Call setAbsListView() on this SwipeUndoAdapter before setAdapter()!");
        }

        View view = super.getView(position, convertView, parent);

        return view;
    }
}
