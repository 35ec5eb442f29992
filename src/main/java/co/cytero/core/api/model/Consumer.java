/*
 * Gson model of the consumer configuration; findDirectoryItem and findDiscoverItem search its left
 * menu by item type.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The app's configuration for a microsite: where it may be used, its ads and its side menu.
 * The menu sits in "layout" as {"leftMenu": [...]}, read by LeftMenuDeserializer.
 */
public class Consumer implements Serializable {

	@SerializedName("geofencing")
	private ArrayList<Geofencing> mGeofencing;

	@SerializedName("ads")
	private AdsConfig mAdsConfig;

	@SerializedName("layout")
	private LeftMenu mLeftMenu;

	public ArrayList<Geofencing> getGeofencing() {
		return mGeofencing;
	}

	public AdsConfig getAdsConfig() {
		return mAdsConfig;
	}

	public LeftMenu getLeftMenu() {
		return mLeftMenu;
	}

	public LeftMenuItem findDirectoryItem() {
		return findItem(LeftMenuItem.TYPE_DIRECTORY);
	}

	public LeftMenuItem findDiscoverItem() {
		return findItem(LeftMenuItem.TYPE_DISCOVER);
	}

	/**
	 * Returns the first item in menu order whose type matches, or null when there is no menu or no
	 * such item; an item with a null type never matches.
	 */
	private LeftMenuItem findItem(String type) {
		if (mLeftMenu != null) {
			for (LeftMenuItem item : mLeftMenu.getItems()) {
				if (type.equals(item.getType())) {
					return item;
				}
			}
		}
		return null;
	}
}
