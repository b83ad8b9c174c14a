package com.minozo.cadence.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * Longest item length the adapter reports for the wheel's items.
     */
    int getMaximumLength();
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

}
