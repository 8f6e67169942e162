/*
 * Contract for moving an item between two positions, or dismissing one at a position.
 */
package com.selvoto.pharmacyapp.interfaces;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
