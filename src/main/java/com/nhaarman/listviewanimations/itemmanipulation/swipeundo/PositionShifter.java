package com.nhaarman.listviewanimations.itemmanipulation.swipeundo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class PositionShifter {

    /**
     * Returns pending positions as they stand after the dismissed rows are removed. A pending
     * position that is also dismissed is dropped. dismissPositions is sorted in place.
     */
    static Collection<Integer> shiftPositions(Collection<Integer> pendingPositions, List<Integer> dismissPositions) {
        Collection<Integer> originalPendingPosition = new ArrayList<Integer>(pendingPositions);

        // Descending order keeps each shift from moving the smaller dismissal positions still to
        // come. Pending {3,7} with dismissed {2,5} gives {3,6} after 5, then {2,5} after 2.
        Collections.sort(dismissPositions, Collections.reverseOrder());
        Collection<Integer> shiftedPendingPositions = new ArrayList<Integer>();

        for (int dismissPosition : dismissPositions) {

            // For all remaining pending positions, check if they need to be shifted
            Iterator<Integer> iterator = originalPendingPosition.iterator();
            while (iterator.hasNext()) {
                int pendingPosition = iterator.next();
                if (pendingPosition > dismissPosition) { // If dismissPosition is smaller, the positions need to be shifted to the front
                    iterator.remove(); // Remove from current Pending positions
                    int shiftedPosition = pendingPosition - 1; // Calculate new position
                    shiftedPendingPositions.add(shiftedPosition); // Add to new list
                } else {
                    if (pendingPosition == dismissPosition) {
                        iterator.remove();
                    } else {
                        shiftedPendingPositions.add(pendingPosition); // No shifting, just add
                    }
                }
            }

            originalPendingPosition.clear();
            originalPendingPosition.addAll(shiftedPendingPositions);
            shiftedPendingPositions.clear();
        }

        return originalPendingPosition;
    }
}
