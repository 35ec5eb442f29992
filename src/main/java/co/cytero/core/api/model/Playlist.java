/*
 * Gson model of a playlist, usable wherever a VideoGroup is expected.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

public class Playlist extends VideoGroup {

	@SerializedName("id")
	private String mId;

	@SerializedName("uid")
	private String mUid;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("items")
	private PlaylistItem[] mPlaylistItems;

	public String getId() {
		return mId;
	}

	public String getUid() {
		return mUid;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Null when the key is absent; each entry is a video or an ad slot.
	 */
	public PlaylistItem[] getPlaylistItems() {
		return mPlaylistItems;
	}

	@Override
	public String getBaseId() {
		// The base id is the playlist's id, not its uid.
		return mId;
	}

	@Override
	public String getName() {
		return mTitle;
	}
}
