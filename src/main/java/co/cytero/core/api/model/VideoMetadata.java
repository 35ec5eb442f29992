/*
 * Gson model of a video's picture URLs and creation date, all nullable. The date is read with
 * whatever Date format the Gson instance uses.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class VideoMetadata implements Serializable {

	@SerializedName("thumb")
	private String mThumb;

	@SerializedName("belsarioThumb")
	private String mBelsarioThumb;

	@SerializedName("channelThumb")
	private String mChannelThumb;

	@SerializedName("creationDate")
	private Date mCreationDate;

	public String getThumb() {
		return mThumb;
	}

	public String getBelsarioThumb() {
		return mBelsarioThumb;
	}

	public String getChannelThumb() {
		return mChannelThumb;
	}

	public Date getCreationDate() {
		return mCreationDate;
	}
}
