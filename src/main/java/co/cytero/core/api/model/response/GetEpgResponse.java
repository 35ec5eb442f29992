/*
 * Receives the "channels" array from Gson. The list starts empty, so a reply without that key
 * gives no channels.
 */
package co.cytero.core.api.model.response;

import co.cytero.core.api.model.LiveChannel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The EPG of an asset: its live channels, each with its schedule.
 */
public class GetEpgResponse {

	@SerializedName("channels")
	private ArrayList<LiveChannel> mChannels = new ArrayList<>();

	/**
	 * The channels with their modifiedEntries built.
	 */
	public ArrayList<LiveChannel> getChannels() {
		for (LiveChannel channel : mChannels) {
			// The result is discarded; the call runs only for its effect on each channel, and it
			// repeats on every getChannels call.
			channel.epg.getModifiedEntries();
		}
		return mChannels;
	}
}
