/*
 * Holds ads settings that are set only through the constructor, since there are no setters. The
 * lists are kept as passed in, so a caller that changes them later changes this config too.
 */
package co.cytero.core.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Ads settings of the app or a channel, read by AdsConfigDeserializer. Offsets are in seconds;
 * frequency lists how many videos pass between ads, used in turn.
 */
public class AdsConfig implements Serializable {

	private boolean mEnabled;
	private List<Float> mOffsets;
	private List<Integer> mFrequency;
	private AdsSource mSource;

	public AdsConfig(boolean enabled, List<Float> offsets, List<Integer> frequency, AdsSource source) {
		mEnabled = enabled;
		mOffsets = offsets;
		mFrequency = frequency;
		mSource = source;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public List<Float> getOffsets() {
		return mOffsets;
	}

	public List<Integer> getFrequency() {
		return mFrequency;
	}

	public AdsSource getSource() {
		return mSource;
	}

	@Override
	public String toString() {
		// Used for logging; a null list or source prints as null.
		return String.format("AdsConfig:[enabled:[%s], source:[%s], offsets:%s, frequency:%s]", mEnabled, mSource, mOffsets, mFrequency);
	}
}
