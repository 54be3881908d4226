/*
 * Hooks the swipe-undo listener calls to find a row's content and undo views and to report pending
 * and dismissed rows.
 */
package com.nhaarman.listviewanimations.itemmanipulation.swipeundo;

import android.view.View;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissCallback;

public interface SwipeUndoCallbacks extends DismissCallback {
    View getContentView(View parent);
    View getUndoView(View parent);
    void onItemPending(View view, int position);
    void onItemDismissed(View view, int position);
}
