/*
 * Routes taps on the navigation drawer list to GindActivity actions: refresh, settings, the info
 * page, subscription and restoring purchases. The switch compares the tapped row position with the
 * constants below. The drawer is closed after every tap.
 */
package com.dalsaria.abaker.gind;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.dalsaria.abaker.InfoActivity;
import com.dalsaria.abaker.settings.SettingsActivity;

import pl.calvofen.R;

/******************************************************************************/
public class DrawerListMenuOnItemClickListener implements AdapterView.OnItemClickListener
{
	/**
	 * The values are row positions in the drawer list, so they must match the order of the rows in
	 * the list's adapter.
	 */
	public final static int DRAWER_LIST_MENU_REFRESH      = 0;
	public final static int DRAWER_LIST_MENU_SETTINGS     = 1;
	public final static int DRAWER_LIST_MENU_INFO         = 2;
	public final static int DRAWER_LIST_MENU_SUBSCRIPTION = 3;
	public final static int DRAWER_LIST_MENU_RESTORE_BOUGHT = 4;
	public final static int DRAWER_LIST_MENU_VERSION = 5;

	private GindActivity activity = null;

	/***************************************************************************
	 ***************************************************************************/
	public DrawerListMenuOnItemClickListener(GindActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch(position)
		{
			case DRAWER_LIST_MENU_REFRESH:
				activity.refresh(true);
				break;

			case DRAWER_LIST_MENU_SETTINGS:
				Intent settingsActivity = new Intent(activity.getApplicationContext(), SettingsActivity.class);
				activity.startActivity(settingsActivity);
				break;

			case DRAWER_LIST_MENU_INFO:
				Intent intent = new Intent(activity.getApplicationContext(), InfoActivity.class);
				// InfoActivity receives the page to show under this extra key; the value comes
				// from the infoUrl string resource.
				intent.putExtra("com.giniem.gindpubs.MODAL_URL", activity.getString(R.string.infoUrl));
				activity.startActivity(intent);
				break;

			case DRAWER_LIST_MENU_SUBSCRIPTION:
				activity.makeSubscription();
				break;

			case DRAWER_LIST_MENU_RESTORE_BOUGHT:
				activity.restoreBoughtItems(true);
				break;

			// The version row does nothing apart from the drawer closing below.
			case DRAWER_LIST_MENU_VERSION:
				break;
		}

		activity.closeDrawer(Gravity.START);
	}
}
/******************************************************************************/
