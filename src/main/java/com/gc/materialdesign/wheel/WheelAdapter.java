package com.gc.materialdesign.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	/**
     * Get item by index
     * @param index the item index
     * @return the item
     */
    public abstract String getItem(int index);
    
    /**
     * Get count of items
     * @return the count of items
     */
    public abstract int getItemsCount();
    
    /**
     * Get maximum length of item
     * @return the maximum length
     */
    public abstract int getMaximumLength();
}
