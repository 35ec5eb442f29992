/*
 * Holds a rating lookup result, where "_found" arrives as an int and any nonzero value means a
 * rating exists.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class GetRatingResponse {

	@SerializedName("_found")
	private int mIsFound;
	
	@SerializedName("isLike")
	private boolean mIsLiked;
	
	public boolean isFound() {
		return mIsFound != 0;
	}
	
	public boolean isLiked() {
		return mIsLiked;
	}
	
	public GetRatingResponse(int isFound, boolean isLiked) {
		mIsFound = isFound;
		mIsLiked = isLiked;
	}
}
