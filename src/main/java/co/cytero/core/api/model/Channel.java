/*
 * Models a content channel read by Gson from keys such as channelId, name, type and contentType,
 * and classifies it: the type string marks it as an ordinary channel or a dynamic feed, and each
 * dynamic type maps to a base kind (recent, popular, recommended) and a video kind (videos,
 * movies, episodes, all). initChannels must run with Resources before SEARCH, isSearch or
 * getDynamicChannel are used, since it fills the shared static instances. Equality and hashing go
 * only by code.
 */
package co.cytero.core.api.model;

import android.content.res.Resources;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.viewmodel.search.SearchState;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel extends VideoGroup implements Serializable, ImaVideoGroup
{
	public static final String DYNAMIC_VIDEO_TYPE_EPISODES = "episodes";
	public static final String DYNAMIC_VIDEO_TYPE_MOVIES = "movies";
	public static final String DYNAMIC_VIDEO_TYPE_ALL = "all";
	private final static String DYNAMIC_VIDEO_TYPE_VIDEOS = "videos";
	public class ContentType {
		public static final String LIVE_EVENTS = "liveEvents";
		public static final String SERIES = "series";
		public static final String MOVIES = "movies";
		public static final String ANY = "any";
		public static final String EPISODES = "episodes";
		public static final String VIDEOS = "videos";

	}
	/**
	 * Base kinds returned by getDynamicType; ChannelType reuses them for its three plain dynamic
	 * types, so type "popular" and its base kind are the same string.
	 */
	private final static String DYNAMIC_TYPE_RECENT = "recent";
	private final static String DYNAMIC_TYPE_POPULAR = "popular";
	private final static String DYNAMIC_TYPE_RECOMMENDED = "recommended";

	/**
	 * Values of the type field: CHANNEL marks an ordinary channel, and every other value names a
	 * dynamic feed handled by isDynamic, getDynamicType, getDynamicVideoType and
	 * getDynamicChannel.
	 */
	public class ChannelType {
		public static final String CHANNEL = "channel";
		public static final String POPULAR = DYNAMIC_TYPE_POPULAR;
		public static final String RECENT = DYNAMIC_TYPE_RECENT;
		public static final String RECOMMENDED = DYNAMIC_TYPE_RECOMMENDED;
		public static final String POPULAR_MOVIES = "popularMovies";
		public static final String RECENT_MOVIES = "recentMovies";
		public static final String RECOMMENDED_MOVIES = "recommendedMovies";
		public static final String RECOMMENDED_EPISODES = "recommendedEpisodes";
		public static final String NEW = "recentAll";
	}

	/**
	 * Gson reads type from the "type" key or, alternately, the "channel" key; the public
	 * constructors leave it at CHANNEL, while the private one used by initChannels overwrites it.
	 */
	@SerializedName(value = "type", alternate = {"channel"})
	public String type = ChannelType.CHANNEL;
	@SerializedName("channelId")
	public final String code;

	@SerializedName("searchOptions")
	public SearchOptions searchOptions;

	@SerializedName("name")
	public final String title;

	@SerializedName("ads")
	public AdsConfig adsConfig;

	@SerializedName("contentType")
	public final String contentType;

	@SerializedName("searchFilterType")
	public SearchState.FilterType searchFilterType;

	@SerializedName("artwork")
	private String artwork;

	@SerializedName("thumbnail")
	private String thumbnail;

	@SerializedName("showLogo")
	private boolean isThumbnailShown;

	@SerializedName("showArtwork")
	private boolean isArtworkShown;

	/**
	 * Shared instances filled by initChannels; all are null before that call, and SEARCH is the
	 * only public one.
	 */
	public static Channel SEARCH;
	private static Channel POPULAR;
	private static Channel RECENT;
	private static Channel RECOMMENDED;
	private static Channel POPULAR_MOVIES;
	private static Channel RECENT_MOVIES;
	private static Channel RECOMMENDED_MOVIES;
	private static Channel RECOMMENDED_EPISODES;
	private static Channel RECENT_ALL;

	public Channel(String code, String title, String contentType) {
		this.code = code;
		this.title = title;
		this.contentType = contentType;
	}

	/**
	 * Used by initChannels: resolves the title from a string resource, then replaces the default
	 * type, which may become null as it does for SEARCH.
	 */
	private Channel(final Resources res, String code, int stringResourceId, String type, String contentType) {
		this(code, res.getString(stringResourceId), contentType);
		this.type = type;
	}

	@Deprecated
	public Channel(String code, String title) {
		this(code, title, ContentType.ANY);
	}

	/**
	 * Uses the resolved resource string as both code and title, so this channel's identity in
	 * equals follows the resolved text.
	 */
	public Channel(final Resources res, int titleResourceId, String contentType) {
		this(res.getString(titleResourceId),
				res.getString(titleResourceId),
				contentType);
	}

	/**
	 * Treats a null or empty contentType as ANY; isSeries, isMovie and isLiveEvents read the raw
	 * field instead.
	 */
	public String getContentType() {
		if (null == contentType || contentType.length() == 0) {
			return ContentType.ANY;
		} else {
			return contentType;
		}
	}

	/**
	 * True for ordinary channels and for any type with a base dynamic kind; a null type or an
	 * unlisted string such as "featured" gives false.
	 */
	public boolean isSupportedChannelType() {
		return ChannelType.CHANNEL.equals(type) || getDynamicType() != null;
	}

	public boolean isSeries() {
		return ContentType.SERIES.equals(contentType) || SearchState.FilterType.SERIES == searchFilterType;
	}

	public boolean isMovie() {
		return ContentType.MOVIES.equals(contentType) || SearchState.FilterType.MOVIES == searchFilterType;
	}

	public boolean isLiveEvents() {
		return ContentType.LIVE_EVENTS.equals(contentType);
	}

	/**
	 * The null checks here and in the two getters below are needed because switching on a null
	 * String throws a NullPointerException.
	 */
	public boolean isDynamic() {
		return type != null && isDynamic(type);
	}

	public String getDynamicType() {
		return type != null ? getDynamicType(type) : null;
	}

	public String getDynamicVideoType() {
		return type != null ? getDynamicVideoType(type) : null;
	}

	/**
	 * Collapses the eight dynamic types to three base kinds, e.g. "recentMovies" and "recentAll"
	 * both give "recent"; other strings give null.
	 */
	private static String getDynamicType(String channelType) {
		switch (channelType) {
			case ChannelType.RECENT:
			case ChannelType.RECENT_MOVIES:
			case ChannelType.NEW:
				return DYNAMIC_TYPE_RECENT;
			case ChannelType.RECOMMENDED:
			case ChannelType.RECOMMENDED_MOVIES:
			case ChannelType.RECOMMENDED_EPISODES:
				return DYNAMIC_TYPE_RECOMMENDED;
			case ChannelType.POPULAR:
			case ChannelType.POPULAR_MOVIES:
				return DYNAMIC_TYPE_POPULAR;
			default:
				return null;
		}
	}

	/**
	 * Gives the video kind of a dynamic type: "popularMovies" gives "movies",
	 * "recommendedEpisodes" gives "episodes", "recentAll" gives "all", plain "recent" gives
	 * "videos"; other strings give null.
	 */
	private static String getDynamicVideoType(String channelType) {
		switch (channelType) {
			case ChannelType.RECENT:
			case ChannelType.RECOMMENDED:
			case ChannelType.POPULAR:
				return DYNAMIC_VIDEO_TYPE_VIDEOS;
			case ChannelType.RECENT_MOVIES:
			case ChannelType.RECOMMENDED_MOVIES:
			case ChannelType.POPULAR_MOVIES:
				return DYNAMIC_VIDEO_TYPE_MOVIES;
			case ChannelType.RECOMMENDED_EPISODES:
				return DYNAMIC_VIDEO_TYPE_EPISODES;
			case ChannelType.NEW:
				return DYNAMIC_VIDEO_TYPE_ALL;
			default:
				return null;
		}
	}

	/**
	 * Lists the same eight types as getDynamicType, so isDynamic is true exactly when
	 * getDynamicType is non-null.
	 */
	private static boolean isDynamic(String channelType) {
		switch (channelType) {
			case ChannelType.RECENT:
			case ChannelType.RECOMMENDED:
			case ChannelType.POPULAR:
			case ChannelType.RECENT_MOVIES:
			case ChannelType.RECOMMENDED_MOVIES:
			case ChannelType.POPULAR_MOVIES:
            case ChannelType.NEW:
            case ChannelType.RECOMMENDED_EPISODES:
				return true;
			default:
				return false;
		}
	}

	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}

	public AdsConfig getAdsConfig() {
		return adsConfig;
	}


	public String getCodeLowercase() {
		return code.toLowerCase();
	}

	public String getCode() {
		return code;
	}

	@Override
	public String getChannelsTitle() {
		return getTitle();
	}

	@Override
	public String getChannelsCode() {
		return getCode();
	}

	public String getChannelId() {
		return getCode();
	}

	public String getArtwork() {
		return artwork;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public boolean isThumbnailShown() {
		return isThumbnailShown;
	}

	public boolean isArtworkShown() {
		return isArtworkShown;
	}

	/**
	 * Compares only code, matching hashCode, so two channels with the same channelId are equal
	 * even if their title or type differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Channel))
			return false;
		Channel channel = (Channel)o;
		return code.equals(channel.code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}

	/**
	 * Requires initChannels to have run; otherwise SEARCH is null and this throws a
	 * NullPointerException.
	 */
	public boolean isSearch()
	{
		return SEARCH.code.equals(code);
	}

	/**
	 * Creates each shared channel with a fixed code, a localized title, its type and content type;
	 * RECENT_ALL gets code "NEW" and type "recentAll". Calling it again replaces every instance
	 * with new objects built from the given Resources.
	 */
	public static void initChannels(final Resources res) {

		SEARCH = new Channel(res, "SEARCH", R.string.channel_search, null, ContentType.ANY);
		POPULAR = new Channel(res, "POPULAR", R.string.channel_popular, ChannelType.POPULAR, ContentType.ANY);
		RECENT = new Channel(res, "RECENT", R.string.channel_recent, ChannelType.RECENT, ContentType.ANY);
		RECOMMENDED = new Channel(res, "RECOMMENDED", R.string.channel_recommended, ChannelType.RECOMMENDED, ContentType.ANY);

		POPULAR_MOVIES = new Channel(res, "POPULAR_MOVIES", R.string.channel_popular_movies, ChannelType.POPULAR_MOVIES, ContentType.MOVIES);
		RECENT_MOVIES = new Channel(res, "RECENT_MOVIES", R.string.channel_recent_movies, ChannelType.RECENT_MOVIES, ContentType.MOVIES);
		RECOMMENDED_MOVIES = new Channel(res, "RECOMMENDED_MOVIES", R.string.channel_recommended_movies, ChannelType.RECOMMENDED_MOVIES, ContentType.MOVIES);

		RECOMMENDED_EPISODES = new Channel(res, "RECOMMENDED_EPISODES", R.string.channel_recommended_episodes, ChannelType.RECOMMENDED_EPISODES, ContentType.EPISODES);

		RECENT_ALL = new Channel(res, "NEW", R.string.channel_recent_all, ChannelType.NEW, ContentType.ANY);
	}

	/**
	 * Returns the shared instance for a dynamic type, or null for other strings and before
	 * initChannels; a null argument throws a NullPointerException from the switch.
	 */
	public static Channel getDynamicChannel(String channelType) {
		switch (channelType) {
			case ChannelType.RECENT:
				return RECENT;
			case ChannelType.RECOMMENDED:
				return RECOMMENDED;
			case ChannelType.POPULAR:
				return POPULAR;
			case ChannelType.RECENT_MOVIES:
				return RECENT_MOVIES;
			case ChannelType.RECOMMENDED_MOVIES:
				return RECOMMENDED_MOVIES;
			case ChannelType.POPULAR_MOVIES:
				return POPULAR_MOVIES;
			case ChannelType.NEW:
				return RECENT_ALL;
            case ChannelType.RECOMMENDED_EPISODES:
                return RECOMMENDED_EPISODES;
			default:
				return null;
		}
	}

	@Override
	public String getBaseId() {
		return getChannelId();
	}

	@Override
	public String getName() {
		return getTitle();
	}

	/**
	 * Maps an item's video type to a contentType value: "movie" gives "movies", "episode" and
	 * "series" give "series", "liveEvent" gives "liveEvents", and null or anything else gives
	 * "videos".
	 */
	public static String getContentTypeByVideoType(final String videoType) {
		if (videoType == null) {
			return ContentType.VIDEOS;
		}
		switch (videoType) {
			case "movie": return ContentType.MOVIES;
			case "episode":
			case "series": return ContentType.SERIES;
			case "liveEvent": return ContentType.LIVE_EVENTS;
			default: return ContentType.VIDEOS;
		}
	}
}
