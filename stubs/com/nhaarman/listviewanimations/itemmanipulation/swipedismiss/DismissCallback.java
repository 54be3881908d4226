// Stand-in for ListViewAnimations' DismissCallback (lib-manipulation), in the shape the swipeundo
// classes use.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.view.ViewGroup;

public interface DismissCallback {
    void onDismiss(ViewGroup listView, int[] reverseSortedPositions);
}
