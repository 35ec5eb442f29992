/*
 * Gson model of a discover category's answer. fillFeaturedVideos searches only the channels
 * present when it runs. Running removeUnsupportedChannels first keeps a featured video from being
 * linked to a channel that is dropped afterwards.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * What a discover category shows: its channels and the featured videos on top.
 */
public class CategoryContent {

	/**
	 * Both lists start empty, so a response without the key gives an empty list rather than null.
	 */
	@SerializedName("channels")
	private ArrayList<Channel> mChannels = new ArrayList<>();

	@SerializedName("featured")
	private ArrayList<FeaturedVideoItem> mFeatured = new ArrayList<>();

	public ArrayList<Channel> getChannels() {
		return mChannels;
	}

	public ArrayList<FeaturedVideoItem> getFeatured() {
		return mFeatured;
	}

	/**
	 * Drops null channels and those whose type the app can't show.
	 */
	public void removeUnsupportedChannels() {
		// An explicit iterator lets entries be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<Channel> it = mChannels.iterator();
		while (it.hasNext()) {
			Channel channel = it.next();
			if (channel == null || !channel.isSupportedChannelType()) {
				it.remove();
			}
		}
	}

	/**
	 * Gives each featured video the first of this content's channels it belongs to, its primary
	 * channel first.
	 */
	public void fillFeaturedVideos() {
		for (FeaturedVideoItem video : mFeatured) {
			ArrayList<String> ids = new ArrayList<>();
			if (video.getPrimaryChannel() != null) ids.add(video.getPrimaryChannel());
			if (video.getChannels() != null) ids.addAll(Arrays.asList(video.getChannels()));
			// Example: primary "b", channels ["a","b"], and this content holds both; b is tried
			// first and chosen. Without b here, a is used; with neither, the video's channel is
			// left unset.
			for (String id : ids) {
				Channel channel = find(id);
				if (channel != null) {
					video.setChannel(channel);
					break;
				}
			}
		}
	}

	private Channel find(String channelId) {
		for (Channel channel : mChannels) {
			if (channelId.equals(channel.getChannelId())) return channel;
		}
		return null;
	}
}
