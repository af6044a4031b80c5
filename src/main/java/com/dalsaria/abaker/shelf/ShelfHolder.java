/*
 * Holds the list of shelves and which one is current, saving the choice through
 * ApplicationPreferences. init must run before the other methods, since it creates the list. It
 * builds either a single shelf from the login data's parent newspaper id or one shelf per entry of
 * the shelf_ids and shelf_titles resource arrays, then restores the saved selection.
 * changeCurrentShelf selects by list index and saves immediately.
 */
package com.dalsaria.abaker.shelf;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.dalsaria.abaker.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import pl.calvofen.R;

public enum ShelfHolder {
	INSTANCE;

	private List<ShelfModel> availableShelves;
	private ShelfModel currentShelf;

	public void init(Context context) {
        availableShelves = new ArrayList<>();
        String parentNewspaperId = PreferenceManager.getDefaultSharedPreferences(context).getString("Saved_new_newspaper_id", "");
        // The saved newspaper id is copied onto the login data only for the one application
        // package tested here.
        if(StringUtils.isNotEmpty(parentNewspaperId) && ABakerApp.getApplicationPackage().equals("pl.publico24")){
            LoginDataHolder.INSTANCE.getLoginData().setParentNewspaperId(parentNewspaperId);
        }
        if(StringUtils.isNotEmpty(LoginDataHolder.INSTANCE.getLoginData().getParentNewspaperId())){
            currentShelf = new ShelfModel("", LoginDataHolder.INSTANCE.getLoginData().getParentNewspaperId(), 0);
            availableShelves.add(currentShelf);
            loadCurrentShelf();
            // When the restored shelf is the parent-newspaper one, the title saved here is empty,
            // so the next init falls back to index 0 again.
            saveShelf();
        } else {
            String[] ids = context.getResources().getStringArray(R.array.shelf_ids);
            String[] titles = context.getResources().getStringArray(R.array.shelf_titles);
            for (int i=0; i<ids.length; i++) {
                // ids and titles are parallel arrays matched by index, and each shelf's position
                // equals its index, which changeCurrentShelf relies on.
                ShelfModel shelf = new ShelfModel(titles[i], ids[i], i);
                availableShelves.add(shelf);
            }
            if(availableShelves.size() == 1){
                currentShelf =  availableShelves.get(0);
            }else {
                loadCurrentShelf();
            }
        }
    }

    private void loadCurrentShelf(){
        String savedId = ApplicationPreferences.INSTANCE.getString(PreferenceKey.CURRENT_SHELF_ID);
        String savedTitle = ApplicationPreferences.INSTANCE.getString(PreferenceKey.CURRENT_SHELF_TITLE);
        String position = ApplicationPreferences.INSTANCE.getString(PreferenceKey.CURRENT_SHELF_POSITION);
        if(StringUtils.isEmpty(savedId) || StringUtils.isEmpty(savedTitle)){
            currentShelf = availableShelves.get(0);
        } else {
            // A restored shelf is a new object, not an element of availableShelves, built from the
            // saved id, title and position.
            currentShelf = new ShelfModel(savedTitle, savedId, Integer.valueOf(position));
        }
    }

    private void saveShelf(){
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.CURRENT_SHELF_ID, currentShelf.getId());
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.CURRENT_SHELF_TITLE, currentShelf.getTitle());
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.CURRENT_SHELF_POSITION, String.valueOf(currentShelf.getPosition()));
    }

	public ShelfModel getCurrentShelf() {
		return currentShelf;
	}

	public void changeCurrentShelf(int currentShelfPosition) {
		this.currentShelf = availableShelves.get(currentShelfPosition);
		saveShelf();
	}

	public boolean hasNewspaperManyShelves() {
		return availableShelves.size() > 1;
	}

}
