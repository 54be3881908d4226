/*
 * Runs a SwipeUndoAdapter over a seven-item ArrayAdapter under Robolectric and prints what its
 * callbacks report. Synthetic touch events go straight into the list's touch listener. run builds
 * the rows, attaches the adapter to a ListView, and then swipes rows in a fixed sequence: one row,
 * the same row again, two rows followed by dismissPending and a third swipe, and then one more
 * row. swipe works out coordinates from the laid-out row, touch delivers each event, and settle
 * advances the main looper between steps so pending work can finish.
 */
package com.nhaarman.listviewanimations.itemmanipulation.swipeundo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Swipes rows of a small list through SwipeUndoAdapter and prints what happened. */
@RunWith(RobolectricTestRunner.class)
public class SwipeUndoExample {
    private ListView list;
    /**
     * Read from the list's shadow once the adapter is attached and laid out; touch and
     * dismissPending call it directly.
     */
    private SwipeUndoTouchListener listener;
    /**
     * The backing list; onDismiss removes items from it, so positions in later swipes refer to the
     * shortened list.
     */
    private ArrayAdapter<String> items;

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The copy into an ArrayList is needed because ArrayAdapter.remove on the fixed-size list
        // from Arrays.asList would throw UnsupportedOperationException.
        items = new ArrayAdapter<String>(activity, 0, new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F", "G"))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is a frame with the content at child 0 and a hidden undo view at child
                // 1, the order getContentView and getUndoView rely on; the minimum height keeps
                // swipe's vertical midpoint inside the row.
                FrameLayout row = new FrameLayout(getContext());
                row.setMinimumHeight(40);
                TextView content = new TextView(getContext());
                content.setText(getItem(position));
                TextView undo = new TextView(getContext());
                undo.setText("undo");
                undo.setVisibility(View.GONE);
                row.addView(content);
                row.addView(undo);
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
                System.out.println("  pending: row " + position + " (" + items.getItem(position) + ")");
            }

            public void onItemDismissed(View view, int position) {
                System.out.println("  dismissed: row " + position + " (" + items.getItem(position) + ")");
            }

            // Removing from the highest position down keeps the positions still to be removed
            // valid; for example, [3, 1] on ABCDEFG removes D and then B, which leaves ACEFG.
            public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    items.remove(items.getItem(position));
                }
                System.out.println("  onDismiss " + Arrays.toString(reverseSortedPositions) + ", rows now " + rows());
            }
        }) { };
        list = new ListView(activity);
        adapter.setAbsListView(list);
        list.setAdapter(adapter);
        activity.setContentView(list);
        settle();
        // Read only after settle so the list exists with its listener; the cast expects the
        // listener to be a SwipeUndoTouchListener.
        listener = (SwipeUndoTouchListener) shadowOf(list).getOnTouchListener();
        System.out.println("rows " + rows());

        System.out.println("swipe row 1:");
        swipe(1);
        settle();
        // Child 1 is row 1 only because the list is scrolled to its first position here.
        View row = list.getChildAt(1);
        System.out.println("  undo view shown: " + (((ViewGroup) row).getChildAt(1).getVisibility() == View.VISIBLE) + ", row height " + row.getHeight());

        System.out.println("swipe row 1 again:");
        swipe(1);
        settle();

        System.out.println("swipe rows 1 and 3, dismissPending(), swipe row 5 meanwhile:");
        swipe(1);
        swipe(3);
        settle();
        // Rows 1 and 3 are swiped and settled first, and row 5 is swiped before the next settle.
        listener.dismissPending();
        swipe(5);
        settle();

        System.out.println("swipe row 3 (G, its pending position shifted from 5):");
        swipe(3);
        settle();
        System.out.println("pending rows left: " + listener.hasPendingItems());
    }

    private String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            rows.append(items.getItem(i));
        }
        return rows.toString();
    }

    /**
     * Subtracts the first visible position to turn an adapter position into a child index, then
     * presses 10 px from the left at the row's vertical middle, moves to 80% of its width and
     * lifts; a 480 px row moves from x 10 to 384. The row must be on screen, or getChildAt returns
     * null.
     */
    private void swipe(int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 10, y);
        touch(MotionEvent.ACTION_MOVE, row.getWidth() * 0.8f, y);
        touch(MotionEvent.ACTION_UP, row.getWidth() * 0.8f, y);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; recycle hands the event back to the pool
        // after onTouch returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        listener.onTouch(list, event);
        event.recycle();
    }

    /**
     * Advances the main looper's clock three times by one second, running each task that falls
     * due, so delayed work due within three seconds has run before the next step.
     */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
