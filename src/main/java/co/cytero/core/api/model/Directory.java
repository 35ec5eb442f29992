/*
 * Gson model of the channel directory; the list is null when absent.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Directory {

	@SerializedName("channels")
	private List<Channel> mChannels;

	public List<Channel> getChannels() {
		return mChannels;
	}
}
