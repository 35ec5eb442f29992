/*
 * One page of series results; hasMore tells whether another page exists.
 */
package co.cytero.core.api.model;

import co.cytero.core.api.model.response.IVideosResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of a series channel; each item is read by SeriesVideoItemDeserializer.
 */
public class SeriesItems implements IVideosResponse<SeriesVideoItem> {

	@SerializedName("items")
	private ArrayList<SeriesVideoItem> mItems;

	/**
	 * False when the key is absent, which reads as no further page.
	 */
	@SerializedName("hasMore")
	private boolean mHasMore;

	@Override
	public ArrayList<SeriesVideoItem> receivedItems() {
		return mItems;
	}

	@Override
	public boolean hasMore() {
		return mHasMore;
	}
}
