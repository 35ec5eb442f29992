/*
 * Gson model of a live channel, with nested types for its pictures, site options and programme
 * guide. Epg turns the raw entries into a gap-free timeline of Entry and Space objects, built once
 * and cached. getCurrentEntry scans that timeline for the slot covering the current clock. The
 * nested objects start non-null, so a channel lacking those keys still has them.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A live channel of the EPG with its schedule. Times are epoch milliseconds.
 */
public class LiveChannel implements Serializable {

	/**
	 * Caps a filler Space when no later entry starts sooner: 30 × 60 × 1000 = 1,800,000 ms.
	 */
	private static final long EMPTY_SPACE_MS = 30 * 60 * 1000;

	@SerializedName("channelId")
	public String channelId;

	@SerializedName("name")
	public String name;

	@SerializedName("url")
	public String url;

	@SerializedName("thumbnails")
	public Thumbnails thumbnails = new Thumbnails();

	@SerializedName("siteOptions")
	public SiteOptions siteOptions = new SiteOptions();

	@SerializedName("epg")
	public Epg epg = new Epg();

	/**
	 * The entry on air now; a space up to the next entry (or half an hour) when nothing is.
	 */
	public IntervalEntry getCurrentEntry() {
		long now = System.currentTimeMillis();
		long nextStart = now + EMPTY_SPACE_MS;
		for (IntervalEntry entry : epg.getModifiedEntries()) {
			// A Space stored between two entries also matches here, so a gap inside the guide is
			// returned as that stored Space.
			if (entry.startTime <= now && now < entry.stopTime) return entry;
			if (entry.startTime > now) {
				nextStart = Math.min(nextStart, entry.startTime);
			}
		}
		// Example: at 10:00 with the next entry at 10:20 this is 10:00 to 10:20; with nothing
		// later it is 10:00 to 10:30.
		return new Space(now, nextStart);
	}

	public static class Thumbnails implements Serializable {

		@SerializedName("default")
		public String defaultUrl;

		@SerializedName("high")
		public String high;

		/**
		 * The high resolution picture when there is one.
		 */
		public String get() {
			// An empty high string also falls back to the default URL.
			return high != null && !high.isEmpty() ? high : defaultUrl;
		}
	}

	public static class SiteOptions implements Serializable {

		@SerializedName("channelNumber")
		public int channelNumber;
	}

	public static class Epg implements Serializable {

		@SerializedName("entries")
		public ArrayList<Entry> entries = new ArrayList<>();

		/**
		 * The entries by start time with a Space in each gap between them; built by
		 * getModifiedEntries().
		 */
		public ArrayList<IntervalEntry> modifiedEntries;

		public ArrayList<IntervalEntry> getModifiedEntries() {
			// Built on the first call and kept; later calls return the same list.
			if (modifiedEntries == null) {
				ArrayList<Entry> sorted = new ArrayList<>(entries);
				Collections.sort(sorted, (a, b) -> Long.compare(a.startTime, b.startTime));
				ArrayList<IntervalEntry> result = new ArrayList<>();
				for (Entry entry : sorted) {
					if (!result.isEmpty()) {
						long lastStop = result.get(result.size() - 1).stopTime;
						// Overlapping or touching entries add no Space. Example: 10:00 to 10:30
						// and then 11:00 to 12:00 gives the entry, a Space from 10:30 to 11:00,
						// and the entry.
						if (entry.startTime > lastStop) result.add(new Space(lastStop, entry.startTime));
					}
					result.add(entry);
				}
				modifiedEntries = result;
			}
			return modifiedEntries;
		}
	}

	public static abstract class IntervalEntry implements Serializable {

		@SerializedName("start")
		public long startTime;

		@SerializedName("stop")
		public long stopTime;
	}

	public static class Entry extends IntervalEntry {

		@SerializedName("title")
		public String title;

		@SerializedName("description")
		public String description;
	}

	public static class Space extends IntervalEntry {

		public Space(long startTime, long stopTime) {
			this.startTime = startTime;
			this.stopTime = stopTime;
		}
	}
}
