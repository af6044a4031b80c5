/*
 * Triggers lazy loading when a grid is scrolled to its end. onScroll sets lazyLoadActive when the
 * last item comes into view and keeps it set until the item count grows past previousTotal. When
 * it sets the flag, it asks the OnScrollListenerInterface to load more after a 100 ms delay.
 * clearState resets this state.
 */
package com.dalsaria.abaker.gind;

import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;

class GridViewOnScrollListener implements AbsListView.OnScrollListener
{
	/***************************************************************************
	 ***************************************************************************/
	private static String TAG = GridViewOnScrollListener.class.getSimpleName();

	/***************************************************************************
	 ***************************************************************************/
	private boolean lazyLoadActive = false;

	/**
	 * Total item count recorded when the last lazy load finished.
	 */
	private long previousTotal = 0;
	private OnScrollListenerInterface onScrollListenerInterface;
	/**
	 * False while a delayed load is pending, so repeated scroll events within the delay schedule
	 * only one load.
	 */
	boolean duplicated = true;
	/***************************************************************************
	 ***************************************************************************/
	public GridViewOnScrollListener(OnScrollListenerInterface onScrollListenerInterface)
	{
		super();
		this.onScrollListenerInterface = onScrollListenerInterface;
	}

	/***************************************************************************
	 ***************************************************************************/
	@Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState)
    {
    }


	/***************************************************************************
	 ***************************************************************************/
	@Override
	public void onScroll(final AbsListView view,
			final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
    {
		Log.d(TAG, "onScroll: " + previousTotal + "      " + firstVisibleItem + "      " + totalItemCount);
		if(this.lazyLoadActive == true){
			// Example: a load started with previousTotal 0 ends when the count becomes 12, which
			// also sets previousTotal to 12.
			if(totalItemCount > previousTotal) {
				Log.d(TAG, "onScroll: loading has finished");
				lazyLoadActive = false;
				previousTotal = totalItemCount;

			}
		}
		if(this.lazyLoadActive == false){
			// With first item 0, 6 visible and 6 in total, 6 >= 6 starts a load. loadData then
			// gets 6, the index just past the last visible item.
			if(firstVisibleItem + visibleItemCount >= totalItemCount){
				lazyLoadActive = true;
				if(duplicated) {
					duplicated = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							duplicated = true;
							onScrollListenerInterface.loadData(firstVisibleItem + visibleItemCount);
							Log.d(TAG, "onscroll run: ");

						}
					}, 100);
				}
			}
		}
	}

	/***************************************************************************
	 ***************************************************************************/
	void clearState(){
        // Without resetting previousTotal, a shorter list, such as a cleared grid, would keep the
        // load marked active until its count passed the old total.
        previousTotal = 0;
        lazyLoadActive = false;
    }

	/***************************************************************************
	 ***************************************************************************/
}
