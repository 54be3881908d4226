// Stand-in for ListViewAnimations' SwipeDismissTouchListener (lib-manipulation), with the members
// the swipeundo classes use.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.util.ListViewWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Follows a horizontal drag of a row. Past half the row's width the row slides out, then
 * onViewSwiped and onSwipeEnded are called; a shorter drag slides it back.
 */
public abstract class SwipeDismissTouchListener implements View.OnTouchListener {
    /**
     * The row follows every move from the first pixel in this stub. ListViewAnimations'
     * SwipeTouchListener first waits for the drag to pass the system touch slop, and it fades the
     * row as it slides.
     */
    private final ListViewWrapper listViewWrapper;
    private final DismissCallback callback;
    private int activeDismissCount;
    private int activeSwipeCount;
    private View downView;
    private int downPosition;
    private float downX;

    public SwipeDismissTouchListener(ListViewWrapper listViewWrapper, DismissCallback callback) {
        this.listViewWrapper = listViewWrapper;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downView = null;
                for (int i = 0; i < listViewWrapper.getChildCount(); i++) {
                    View child = listViewWrapper.getChildAt(i);
                    if (event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                        downPosition = listViewWrapper.getPositionForView(child);
                        // A row still moved out of place is being swiped or dismissed.
                        if (child.getTranslationX() == 0 || isChildPending(child, downPosition)) {
                            downView = child;
                        }
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView != null) {
                    downView.setTranslationX(event.getX() - downX);
                }
                return downView != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getX() - downX;
                // Only the half-width distance decides here. The library also swipes a row out on
                // a fast enough horizontal fling, measured with a VelocityTracker.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > downView.getWidth() / 2f) {
                    swipeOut(downView, downPosition, deltaX > 0 ? downView.getWidth() : -downView.getWidth());
                } else {
                    resetView(downView);
                }
                downView = null;
                return true;
        }
        return false;
    }

    private void swipeOut(final View view, final int position, int toX) {
        activeSwipeCount++;
        view.animate().translationX(toX).withEndAction(new Runnable() {
            @Override
            public void run() {
                activeSwipeCount--;
                onViewSwiped(view, position);
                onSwipeEnded(view, position);
            }
        });
    }

    protected abstract boolean isChildPending(View childView, int position);

    protected abstract void onViewSwiped(View view, int position);

    protected abstract void onSwipeEnded(View view, int position);

    protected abstract void finalizeDismiss();

    protected abstract void dismiss(int position);

    /** Collapses the row; finalizeDismiss is called when the last running collapse ends. */
    protected void dismissView(final View view, int position) {
        activeDismissCount++;
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (--activeDismissCount == 0) {
                    finalizeDismiss();
                }
            }
        });
        animator.start();
    }

    protected void resetView(View view) {
        view.animate().translationX(0);
    }

    protected void restoreViews(Collection<View> views) {
        for (View view : views) {
            view.setTranslationX(0);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        }
    }

    protected void notifyCallback(List<Integer> positions) {
        if (positions.isEmpty()) {
            return;
        }
        List<Integer> sorted = new ArrayList<Integer>(positions);
        Collections.sort(sorted, Collections.reverseOrder());
        int[] reverseSortedPositions = new int[sorted.size()];
        for (int i = 0; i < sorted.size(); i++) {
            reverseSortedPositions[i] = sorted.get(i);
        }
        callback.onDismiss(listViewWrapper.getListView(), reverseSortedPositions);
    }

    protected int getActiveDismissCount() {
        return activeDismissCount;
    }

    protected int getActiveSwipeCount() {
        return activeSwipeCount;
    }
}
