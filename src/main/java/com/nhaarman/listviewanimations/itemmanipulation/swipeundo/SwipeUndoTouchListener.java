/*
 * Turns the base swipe-to-dismiss gesture into a two-step one with undo. Swiped rows first go into
 * a pending state, kept as positions and views, while dismissed rows collect in a batch of
 * positions and views. The batch is applied only in finalizeDismiss, once no dismiss or swipe is
 * running. finalizeDismiss reports the positions, then shifts the pending ones with
 * PositionShifter so they still point at the same items.
 */
package com.nhaarman.listviewanimations.itemmanipulation.swipeundo;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nhaarman.listviewanimations.util.ListViewWrapper;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissTouchListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The first swipe marks a row pending: its undo view shows in place of its content. Swiping a
 * pending row again dismisses it at once.
 */
public class SwipeUndoTouchListener extends SwipeDismissTouchListener {
    /**
     * Positions of rows now showing their undo view; isChildPending reads this.
     */
    private final Collection<Integer> pendingPositions = new LinkedList<Integer>();
    /**
     * View of each pending row, keyed by position, so dismissPending can hand it to dismissView
     * later.
     */
    private final Map<Integer, View> pendingViews = new HashMap<Integer, View>();
    /**
     * Positions dismissed since the last finalizeDismiss; PositionShifter sorts this list in
     * place, highest first.
     */
    private final List<Integer> dismissPositions = new LinkedList<Integer>();
    private final Collection<View> dismissViews = new LinkedList<View>();
    private final SwipeUndoCallbacks callbacks;

    public SwipeUndoTouchListener(ListViewWrapper listViewWrapper, SwipeUndoCallbacks callbacks) {
        super(listViewWrapper, callbacks);
        this.callbacks = callbacks;
    }

    private void restoreItemView(View dismissView) {
        callbacks.getContentView(dismissView).setVisibility(View.VISIBLE);
        callbacks.getUndoView(dismissView).setVisibility(View.GONE);
    }

    private void showUndoView(View dismissView) {
        callbacks.getContentView(dismissView).setVisibility(View.GONE);
        View undoView = callbacks.getUndoView(dismissView);
        undoView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(undoView, "alpha", 0, 1).start();
    }

    @Override
    protected boolean isChildPending(View childView, int position) {
        return pendingPositions.contains(position);
    }

    @Override
    protected void dismiss(int position) {
        // Records the position, then finalizes only if nothing else is in flight; otherwise a
        // later finalizeDismiss call applies it.
        dismissPositions.add(position);
        finalizeDismiss();
    }

    @Override
    protected void finalizeDismiss() {
        // Waiting for zero running dismisses and swipes lets several dismissals be reported and
        // shifted as one batch.
        if (getActiveDismissCount() == 0 && getActiveSwipeCount() == 0) {
            restoreViews(dismissViews);
            notifyCallback(dismissPositions);

            // Pending positions, and the views kept under them, must move up past removed rows or
            // they point at the wrong items: pending {5} with dismissed {2} becomes {4}.
            Collection<Integer> shiftedPositions = PositionShifter.shiftPositions(pendingPositions, dismissPositions);
            pendingPositions.clear();
            pendingPositions.addAll(shiftedPositions);
            Map<Integer, View> shiftedViews = new HashMap<Integer, View>();
            for (Map.Entry<Integer, View> entry : pendingViews.entrySet()) {
                // Each key is shifted on its own. A key equal to a dismissed position comes back
                // as an empty collection, so its view is dropped.
                for (int shiftedPosition : PositionShifter.shiftPositions(Collections.singleton(entry.getKey()), dismissPositions)) {
                    shiftedViews.put(shiftedPosition, entry.getValue());
                }
            }
            pendingViews.clear();
            pendingViews.putAll(shiftedViews);

            dismissViews.clear();
            dismissPositions.clear();
        }
    }

    @Override
    protected void dismissView(View dismissView, int dismissPosition) {
        super.dismissView(dismissView, dismissPosition);

        // The view and position join the batch that finalizeDismiss will report and then clear.
        dismissViews.add(dismissView);
        dismissPositions.add(dismissPosition);
        callbacks.onItemDismissed(dismissView, dismissPosition);
    }

    public void dismissPending() {
        // Entries are not removed here. The next finalizeDismiss drops them, because shifting
        // removes any pending position equal to a dismissed one.
        for (int position : pendingPositions) {
            dismissView(pendingViews.get(position), position);
        }
    }

    public boolean hasPendingItems() {
        return !pendingPositions.isEmpty();
    }

    @Override
    protected void onSwipeEnded(View childView, int position) {
        // A finished swipe may be the last activity a waiting batch depends on, so finalization is
        // tried again.
        finalizeDismiss();
    }

    @Override
    protected void onViewSwiped(View downView, int downPosition) {
        if (pendingPositions.contains(downPosition)) {

            // pendingPositions is a Collection, so this is remove(Object): it deletes the value,
            // not an index.
            pendingPositions.remove(downPosition);
            pendingViews.remove(downPosition);

            dismissView(downView, downPosition); /* Immediately dismiss. */
            // Shows the content again and hides the undo view, reversing showUndoView for this
            // view.
            restoreItemView(downView);

        } else {

            // First swipe: the row becomes pending instead of being dismissed.
            pendingPositions.add(downPosition);
            pendingViews.put(downPosition, downView);

            callbacks.onItemPending(downView, downPosition);
            showUndoView(downView);
            // The resetView override also gives the row its full height back.
            resetView(downView);
        }
    }

    @Override
    protected void resetView(View downView) {
        super.resetView(downView);

        // Every reset gives the row its full height back, on top of the base reset.
        ViewGroup.LayoutParams layoutParams = downView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        downView.setLayoutParams(layoutParams);
    }
}
