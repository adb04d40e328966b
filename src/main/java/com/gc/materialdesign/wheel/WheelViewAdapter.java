package com.gc.materialdesign.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel.
 */
public interface WheelViewAdapter {
	/**
     * Get count of items
     * @return the count of items
     */
    int getItemsCount();
    
    /**
     * Get a View that displays the data at the specified position in the data set
     * @param index the item index
     * @param cachedView a view that can be used for performance.  might be null
     * @param parent the parent view that is using this adapter
     * @return the item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Get a View that displays an empty wheel view
     * @param cachedView a view that can be used for performance.  might be null
     * @param parent the parent view that is using this adapter
     * @return the empty wheel view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
