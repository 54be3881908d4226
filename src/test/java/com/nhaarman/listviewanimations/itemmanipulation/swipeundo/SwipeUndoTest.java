/*
 * Robolectric tests for swipe-to-undo on list and grid views. listen() puts seven rows behind a
 * SwipeUndoAdapter whose callbacks append each pending, dismissed and removed event to a shared
 * log. swipe() feeds a down, move and up event straight to the touch listener. settle() runs the
 * main looper past delayed work. The main test checks the whole log against a traced sequence of
 * swipes.
 */
package com.nhaarman.listviewanimations.itemmanipulation.swipeundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeUndoTest {
    private final StringBuilder log = new StringBuilder();
    private AbsListView list;
    private ArrayAdapter<String> items;

    /** Puts a SwipeUndoAdapter over rows A to G on the given list and returns its touch listener. */
    private SwipeUndoTouchListener listen(AbsListView list) {
        items = new ArrayAdapter<String>(list.getContext(), 0, new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F", "G"))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout row = new FrameLayout(getContext());
                row.setMinimumHeight(40);
                row.addView(new TextView(getContext()));
                row.addView(new TextView(getContext()));
                // The second child is the undo view, hidden until its row goes pending. The first
                // test checks that it turns visible.
                row.getChildAt(1).setVisibility(View.GONE);
                return row;
            }
        };
        SwipeUndoAdapter adapter = new SwipeUndoAdapter(items, new SwipeUndoCallbacks() {
            public View getContentView(View parent) {
                return ((ViewGroup) parent).getChildAt(0);
            }

            public View getUndoView(View parent) {
                return ((ViewGroup) parent).getChildAt(1);
            }

            public void onItemPending(View view, int position) {
                log.append("p").append(position).append(' ');
            }

            public void onItemDismissed(View view, int position) {
                log.append("d").append(position).append(' ');
            }

            // Positions are removed in the order given. The log's [3, 1] shows the larger one
            // coming first, so removing it does not move the smaller one.
            public void onDismiss(ViewGroup listView, int[] positions) {
                for (int position : positions) {
                    items.remove(items.getItem(position));
                }
                log.append(Arrays.toString(positions)).append(' ');
            }
        }) { };
        this.list = list;
        adapter.setAbsListView(list);
        list.setAdapter(adapter);
        ((Activity) list.getContext()).setContentView(list);
        settle();
        // The list's touch listener is read back from the shadow, so the tests can call onTouch
        // directly without dispatching real touches.
        return (SwipeUndoTouchListener) shadowOf(list).getOnTouchListener();
    }

    @Test
    public void swipeMarksPendingThenDismissesAndShiftsPending() {
        SwipeUndoTouchListener listener = listen(new ListView(Robolectric.buildActivity(Activity.class).setup().get()));
        swipe(listener, 1);
        settle();
        assertEquals(View.VISIBLE, ((ViewGroup) list.getChildAt(1)).getChildAt(1).getVisibility());
        swipe(listener, 1);
        settle();
        swipe(listener, 1);
        swipe(listener, 3);
        settle();
        // C and E, pending at 1 and 3 after B was removed, are dismissed here (d1 d3). Their
        // removal shows later as [3, 1].
        listener.dismissPending();
        swipe(listener, 5);
        settle();
        // Row 5 went pending while rows 1 and 3 were dismissed, so it is pending at 3 now.
        swipe(listener, 3);
        settle();
        // Rows A D F: D goes pending, A's dismissal moves it to 0, and dismissPending() finds it there.
        swipe(listener, 1);
        swipe(listener, 0);
        settle();
        swipe(listener, 0);
        settle();
        listener.dismissPending();
        settle();
        // The trace runs as follows. B goes pending, then is dismissed and removed (p1 d1 [1]). C
        // and E go pending and are dismissed, G goes pending, and C and E are removed. G, now at
        // 3, is dismissed and removed. Finally D and A go pending, A is removed, and D, shifted to
        // 0, is dismissed.
        assertEquals("p1 d1 [1] p1 p3 d1 d3 p5 [3, 1] d3 [3] p1 p0 d0 [0] d0 [0] ", log.toString());
        assertEquals(1, items.getCount());
        assertEquals("F", items.getItem(0));
        assertFalse(listener.hasPendingItems());
    }

    @Test
    public void pendingRowKeepsItsHeightInAGrid() {
        SwipeUndoTouchListener listener = listen(new GridView(Robolectric.buildActivity(Activity.class).setup().get()));
        swipe(listener, 1);
        settle();
        assertTrue(list.getChildAt(1).getHeight() > 0);
    }

    @Test
    public void shiftMovesPendingPastRemovedRowsAndDropsDismissedOnes() {
        // Pending 3 and 7 drop by the number of removed positions below them, one and two, giving
        // 2 and 5. Pending 2 was itself removed, so it is dropped.
        List<Integer> shifted = new ArrayList<Integer>(PositionShifter.shiftPositions(Arrays.asList(3, 7, 2), new ArrayList<Integer>(Arrays.asList(2, 5))));
        assertEquals(Arrays.asList(2, 5), shifted);
    }

    private void swipe(SwipeUndoTouchListener listener, int position) {
        View row = list.getChildAt(position);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x 10, then move and up at x 300, make a 290 pixel drag to the right, five
            // pixels below the row's top.
            MotionEvent event = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 10 : 300, row.getTop() + 5, 0);
            listener.onTouch(list, event);
        }
    }

    private static void settle() {
        // Three one-second idles give delayed work that is queued while earlier work runs its turn
        // as well.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
