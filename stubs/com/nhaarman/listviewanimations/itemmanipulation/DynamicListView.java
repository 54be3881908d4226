// Stand-in for ListViewAnimations' DynamicListView (lib-manipulation): only the type that
// SwipeUndoAdapter tests for.
package com.nhaarman.listviewanimations.itemmanipulation;

import android.content.Context;
import android.widget.ListView;

public class DynamicListView extends ListView {

    public DynamicListView(Context context) {
        super(context);
    }
}
