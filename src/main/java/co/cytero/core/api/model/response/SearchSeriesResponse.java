/*
 * Adds no state of its own; being a separate type, it lets Gson bind series replies and video
 * replies to different deserializers.
 */
package co.cytero.core.api.model.response;

import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;

/**
 * The series a search found, read by SearchSeriesDeserializer.
 */
public class SearchSeriesResponse extends SearchVideosResponse {

	public SearchSeriesResponse(ArrayList<VideoItem> items, int total) {
		super(items, total);
	}
}
