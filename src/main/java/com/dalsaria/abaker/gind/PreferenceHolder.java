/*
 * Opens the private SharedPreferences file named after GindActivity's simple class name. Renaming
 * that class changes the file name, so values stored earlier, such as the GCM registration id,
 * would no longer be found.
 */
package com.dalsaria.abaker.gind;

import android.content.Context;
import android.content.SharedPreferences;

/******************************************************************************/
public class PreferenceHolder
{

	/***************************************************************************
     ***************************************************************************/
	public static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(GindActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	/***************************************************************************
     ***************************************************************************/
}
/******************************************************************************/
