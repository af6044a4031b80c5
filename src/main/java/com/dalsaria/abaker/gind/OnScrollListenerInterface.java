package com.dalsaria.abaker.gind;

/**
 * Interface which gives possibility to fire action when user try
 * to scroll up/down grid view and it cannot because there is rest of content
 * not loaded yet.
 * <br/>
 * For example, when user wants to scroll down grid view but first thumbnails
 * are not loaded yet, then loadData method will be called.
 */
public interface OnScrollListenerInterface {

	/**
	 *
	 * @param firstItemIndex first item index which was requested to scroll to
	 *                       but it is currently not possible because of rest of
	 *                       contents are not showed yet
	 */
	void loadData(int firstItemIndex);
}
