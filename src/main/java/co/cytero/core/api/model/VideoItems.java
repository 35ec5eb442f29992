/*
 * One page of videos; a missing key leaves the list null and hasMore false.
 */
package co.cytero.core.api.model;

import co.cytero.core.api.model.response.IVideosResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoItems implements IVideosResponse<VideoItem> {

	@SerializedName("items")
	private ArrayList<VideoItem> mItems;

	@SerializedName("hasMore")
	private boolean mHasMore;

	@Override
	public ArrayList<VideoItem> receivedItems() {
		return mItems;
	}

	@Override
	public boolean hasMore() {
		return mHasMore;
	}
}
