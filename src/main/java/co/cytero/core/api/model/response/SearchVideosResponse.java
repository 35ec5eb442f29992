/*
 * Immutable holder built by a deserializer rather than by Gson field mapping, which is why its
 * fields carry no keys. getItems returns the held list itself, so an edit to it shows to every
 * reader.
 */
package co.cytero.core.api.model.response;

import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;

/**
 * The videos or moments a search found, read by SearchVideosDeserializer.
 */
public class SearchVideosResponse {

	private final ArrayList<VideoItem> mItems;
	private final int mTotal;

	public SearchVideosResponse(ArrayList<VideoItem> items, int total) {
		mItems = items;
		mTotal = total;
	}

	public ArrayList<VideoItem> getItems() {
		return mItems;
	}

	/**
	 * All hits of the search, not only those of this page.
	 */
	public int getTotal() {
		return mTotal;
	}
}
