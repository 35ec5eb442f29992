/*
 * Holds the app-wide playback selection as a lazily created singleton: the chosen category,
 * channel or playlist, an ordered queue of VideoItem objects and an index into that queue. The
 * selection methods (setChannelSelection, setPlaylistSelection, clearChannelSelection,
 * clearVideos) replace the queue and reset the index together, and getters such as getCurrentVideo
 * and isEndOfQueue read both. The cache repository, data repository and ads manager are injected
 * in the constructor, so the application component must exist before getInstance is first called.
 * SavedState snapshots the consumer, category, channel, queue and index into a Parcel, and restore
 * writes them back. A delayed ChannelSelection can also be parked here and fetched later.
 */
package co.cytero.videoapp.data;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.PlaylistItem;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AppManager;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.util.LogTags;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DataProvider {
    /**
     * Index value meaning no current video; because it is negative, getQueuedVideo returns null
     * for it.
     */
    private static final int INDEX_NONE = -1;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DataProvider mInstance = null;

    private List<VideoItem> mQueue;
    /**
     * Position of the current video in mQueue; it may be INDEX_NONE or any restored value, so
     * readers go through the bounds check in getQueuedVideo.
     */
    private int mCurrentVideoIndex = INDEX_NONE;

    private Category mCategory;
    private Channel mChannel;

    private Consumer mConsumer;
    @Inject public ICacheRepository mCacheRepository;

    private Playlist mPlaylist;
    private VideoItem mSeries;

    private boolean mIsPlayingWithBelsario = false;

    @Inject public IDataRepository mDataRepository;
    @Inject public IAdsManager mAdsManager;

    private ChannelSelection mDelayedChannelSelection;


    private DataProvider() {
        mQueue = new ArrayList<>();
        // Injection fills the @Inject fields; setChannel and setConsumer dereference them, so this
        // must run before either is used.
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    public static DataProvider getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two racing threads from both constructing one.
        if (mInstance == null)
            synchronized (DataProvider.class) {
                if (mInstance == null)
                    mInstance = new DataProvider();
            }
            return mInstance;
    }

    /**
     * The channel goes through setChannel, so it is written to the cache again. The playlist and
     * series are not part of SavedState and keep whatever values they had. Playback info held by
     * AppManager is cleared after the index is set.
     */
    public void restore(SavedState state) {
        mConsumer = state.consumer;
        // The restored list is adopted as is, so later appendVideos and addForcedVideo calls
        // mutate it directly.
        mQueue = state.queue;

        setChannel(state.channel);
        mCategory = state.category;

        setCurrentVideoIndex(state.currentVideoIndex);

        AppManager.getPlaybackInfoState().clearVideoInfo();
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
        // A non-null channel is also stored in the cache repository, where getCachedSeries looks
        // up uids; null only clears the field.
        if (channel != null)
            mCacheRepository.putItem(channel);
    }

    public List<VideoItem> getQueue() {
        return mQueue;
    }

    public boolean isMovieSelected() {
        // True when a movie channel is selected, or when the first queued item is a movie; an
        // empty queue only counts through the channel.
        return mChannel != null && mChannel.isMovie() || (mQueue.size() > 0 && mQueue.get(0).isMovie());
    }

    /**
     * Only stores the selection for a later caller of getDelayedChannelSelection and overwrites
     * any selection parked earlier; nothing is applied here.
     */
    public void setDelayedChannelSelection(Category category, Channel channel, int startIdx, ArrayList<VideoItem> queue) {
        mDelayedChannelSelection = new ChannelSelection(category, channel, startIdx, queue);
    }

    public void clearDelayedChannelSelection() {
        mDelayedChannelSelection = null;
    }

    public ChannelSelection getDelayedChannelSelection() {
        return mDelayedChannelSelection;
    }

    public boolean hasVideos() {
        return !mQueue.isEmpty();
    }

    public void addForcedVideo(VideoItem video) {
        // Inserting at the front shifts every existing item up by one, but mCurrentVideoIndex is
        // not adjusted. For example, index 2 before the call afterwards refers to the item that
        // used to be at 1.
        mQueue.add(0, video);
    }

    public VideoItem getSeries() {
        return mSeries;
    }

    public void setSeries(VideoItem series) {
        mSeries = series;
    }

    public Consumer getConsumer() {
        return mConsumer;
    }

    public void setConsumer(Consumer consumer) {
        mConsumer = consumer;
        // consumer must be non-null, because its ads config is read and passed to the ads manager.
        mAdsManager.setBaseConfig(consumer.getAdsConfig());
    }

    public Category getCategory() {
        return mCategory;
    }

    /**
     * Returns current category or the first tab of the consumer's Discover item
     */
    public Category getCurrentOrDefaultCategory() {
        if (mCategory != null) {
            return mCategory;
        } else {
            // This fallback needs a consumer that has already been set and whose Discover item has
            // at least one tab; otherwise it throws.
            return mConsumer.findDiscoverItem().getTabs().get(0);
        }
    }

    public Channel getChannel() {
        return mChannel;
    }

    public Playlist getPlaylist() {
        return mPlaylist;
    }

    public boolean isPlaylistSelected() {
        return mPlaylist != null;
    }

    public boolean hasSelection() {
        return mChannel != null || mPlaylist != null;
    }

    public int getCurrentVideoIndex() {
        return mCurrentVideoIndex;
    }

    public boolean isEndOfQueue() {
        // True at the last item or past it; with 3 items, index 2 is the end. With an empty queue,
        // size minus 1 is -1, so even INDEX_NONE counts as the end.
        return mCurrentVideoIndex >= mQueue.size() - 1;
    }

    public void setCurrentVideoIndex(int index) {
        DPLog.vtrace(LogTags.PLAYBACK, 3, "Change current video index %s -> %s", mCurrentVideoIndex, index);
        mCurrentVideoIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return mCurrentVideoIndex == index;
    }

    /**
     * Use it to check if current video should be changed or not
     */
    public boolean isChannelSelectionChanged(Channel channel, int index, List<VideoItem> videoItemsList) {
        // Reports a change if the channel, the start index or the queue contents differ. channel
        // must be non-null, because equals is called on it.
        return !channel.equals(mChannel) ||
                index != mCurrentVideoIndex ||
                !isTheSameQueue(videoItemsList);
    }

    /**
     * Checks if it came the same queue
     * @param next - the list of videos for the new queue
     */
    private boolean isTheSameQueue(List<VideoItem> next) {
        // if in the new list changed position or added new items, then next list
        // is different. Items are compared by their Uid's.
        if (mQueue == null || mQueue.size() != next.size()) return false;

        // The sizes are equal at this point, so indexing both lists by i stays in bounds; the
        // first uid that differs ends the check.
        for (int i = 0; i < next.size(); i++) {
            VideoItem currentItem = mQueue.get(i);
            VideoItem nextItem = next.get(i);
            // if the same place has different content, lists are different
            if (!currentItem.getUid().equals(nextItem.getUid()))
                return false;
        }
        return true;
    }

    public boolean isPlayingWithBelsario() {
        return mIsPlayingWithBelsario;
    }

    public void setPlayingWithBelsario(boolean value) {
        mIsPlayingWithBelsario = value;
    }

    /**
     * Selecting a channel drops any playlist. The series is kept only when the new channel is
     * itself a series, and channel must be non-null because isSeries is called on it.
     */
    public void setChannelSelection(Category category, Channel channel, List<VideoItem> queue, int startIdx) {
        mCategory = category;
        setChannel(channel);

        mPlaylist = null;
        if (!channel.isSeries())
            mSeries = null;

        // With a null queue, the previous queue stays in place and the index goes to 0 within it.
        if (queue != null) {
            mQueue = queue;
            setCurrentVideoIndex(startIdx);
        } else { // Start default video
            setCurrentVideoIndex(0);
        }
    }

    public boolean isChannelSelected() {
        return mChannel != null;
    }

    public boolean isSearchChannelSelected() {
        return mChannel != null && mChannel.isSearch();
    }

    /**
     * Clears the channel, playlist and series but keeps the queue, category and index, so
     * getCurrentVideo can still return an item afterwards.
     */
    public void clearChannelSelection() {
        setChannel(null);
        mPlaylist = null;
        mSeries = null;
    }

    public VideoItem getQueuedVideo(int idx) {
        // Returns null instead of throwing for any out-of-range index, including INDEX_NONE; for
        // example, idx 5 in a 5-item queue gives null.
        if (mQueue == null || idx < 0 || idx >= mQueue.size()) return null;

        return mQueue.get(idx);
    }

    public VideoItem getCurrentVideo() {
        return getQueuedVideo(mCurrentVideoIndex);
    }

    public int getQueueSize() {
        return mQueue.size();
    }

    public void setVideoDuration(int index, long duration) {
        DPLog.dt(LogTags.PLAYBACK, "Updating video duration for position [%s]: %s ms", index, duration);
        // Unlike getQueuedVideo, this does not check the index, so an out-of-range index throws
        // from List.get.
        mQueue.get(index).setDuration(duration);
    }

    public void clearVideos() {
        // A fresh list is created instead of clearing the old one, so a list previously returned
        // by getQueue or held by a SavedState keeps its items.
        mQueue = new ArrayList<>();
        mSeries = null;
        setCurrentVideoIndex(INDEX_NONE);
    }

    public void appendVideos(ArrayList<VideoItem> videos) {
        if (videos == null) return;

        mQueue.addAll(videos);
    }

    /**
     * A channel takes precedence over a playlist: this returns the lowercase channel code,
     * otherwise the playlist uid, otherwise null.
     */
    public String getCurrentGroupTag() {
        if (isChannelSelected()) {
            return getChannel().getCodeLowercase();
        } else if (isPlaylistSelected()) {
            return getPlaylist().getUid();
        }
        return null;
    }

    public String getShareVideoUrl(Resources resources, VideoItem videoItem) {
        if (isChannelSelected()) {
            // The video type picks the format string, which is filled with the base domain, the
            // lowercase channel code and the video uid; any other type uses the generic format.
            switch (videoItem.getVideoType()) {
                case "movie":
                    return resources.getString(R.string.share_video_url_format_movie, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), videoItem.getUid());
                case "episode":
                    return resources.getString(R.string.share_video_url_format_episode, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), videoItem.getUid());
                case "liveEvent":
                    return resources.getString(R.string.share_video_url_format_live, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), videoItem.getUid());
                default:
                    return resources.getString(R.string.share_video_url_format, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), videoItem.getUid());
            }
        } else if (isPlaylistSelected()) {
            // Playlist links use the playlist uid in place of the channel code.
            return resources.getString(R.string.share_playlist_video_url_format, resources.getString(R.string.base_domain),
                    getPlaylist().getUid(), videoItem.getUid());

        }
        return null;
    }

    public String getShareMomentUrl(Resources resources, VideoItem videoItem, String momentUid) {
        if (isChannelSelected()) {
            // Moment links follow the same type switch as getShareVideoUrl, with momentUid added
            // as the last format argument.
            switch (videoItem.getVideoType()) {
                case "movie":
                    return resources.getString(R.string.share_moment_url_format_movie, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), videoItem.getUid(), momentUid);
                case "episode":
                    // An episode without episode data gets an empty series segment rather than
                    // failing.
                    String seriesName = "";
                    if (videoItem.getEpisodeData() != null)
                        seriesName = videoItem.getEpisodeData().getId();
                    return resources.getString(R.string.share_moment_url_format_episode, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), seriesName, videoItem.getUid(), momentUid);
                default:
                    return resources.getString(R.string.share_moment_url_format, resources.getString(R.string.base_domain),
                            getChannel().getCodeLowercase(), videoItem.getUid(), momentUid);
            }
        } else if (isPlaylistSelected()) {
            return resources.getString(R.string.share_playlist_moment_url_format, resources.getString(R.string.base_domain),
                    getPlaylist().getUid(), videoItem.getUid(), momentUid);

        }
        return null;
    }

    public SavedState getSavedState() {
        // The snapshot shares the live queue list until writeToParcel copies it.
        return new SavedState(this);
    }

    public boolean isPlaylistSelectionChanged(Playlist playlist) {
        // Playlists are compared by title only, and any playlist counts as a change when none is
        // selected.
        return mPlaylist == null || !mPlaylist.getTitle().equals(playlist.getTitle());
    }

    /**
     * Playlist mode clears the category and channel and builds a new queue from the playlist
     * items. Ad items are kept only when their ad type is known, while regular items are always
     * converted. A null or empty playlist leaves an empty queue at index 0, for which
     * getCurrentVideo returns null.
     */
    public void setPlaylistSelection(Playlist playlist) {
        mCategory = null;
        setChannel(null);

        mQueue = new ArrayList<>();
        if (playlist != null && playlist.getPlaylistItems() != null && playlist.getPlaylistItems().length > 0) {
            for (PlaylistItem item : playlist.getPlaylistItems()) {
                if (!item.isAds() || item.hasKnownAdType())
                    mQueue.add(VideoItem.fromPlaylistItem(item));
            }
        }
        setCurrentVideoIndex(0);
        mPlaylist = playlist;
    }

    public void updateVideoInfo(int idx, VideoItem modifiedInfo) {
        // Copies the fields of modifiedInfo into the queued item in place; idx is not
        // bounds-checked.
        mQueue.get(idx).copyInfo(modifiedInfo);
    }

    public VideoItem getCachedSeries(String channelId) {
        // Looks the uid up in the same cache repository that setChannel writes to.
        return mCacheRepository.getItemByUid(channelId);
    }

    /**
     * Every field except the index goes through Java serialization, and the Parcel constructor
     * must read the fields in the order writeToParcel writes them: queue, consumer, category,
     * channel, index.
     */
    public static class SavedState implements Parcelable {
        private List<VideoItem> queue;
        private int currentVideoIndex;

        private Consumer consumer;
        private Category category;
        private Channel channel;

        SavedState(DataProvider provider) {
            consumer = provider.getConsumer();
            category = provider.getCategory();
            channel = provider.getChannel();
            queue = provider.getQueue();
            currentVideoIndex = provider.getCurrentVideoIndex();
        }

        private SavedState(Parcel in) {
            queue = (ArrayList<VideoItem>)in.readSerializable();
            consumer =  (Consumer)in.readSerializable();
            category = (Category)in.readSerializable();
            channel = (Channel)in.readSerializable();
            currentVideoIndex = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Copying into a new ArrayList means an ArrayList is always written, whatever list
            // type the queue has, which matches the cast on read.
            dest.writeSerializable(new ArrayList<>(queue));
            dest.writeSerializable(consumer);
            dest.writeSerializable(category);
            dest.writeSerializable(channel);
            dest.writeInt(currentVideoIndex);
        }

        /**
         * Android rebuilds SavedState through CREATOR, which delegates to the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Fixed holder for a parked selection; as an inner class, each instance also keeps a reference
     * to the provider that created it.
     */
    public class ChannelSelection {
        public final Category category;
        public final Channel channel;
        public final int index;
        public final ArrayList<VideoItem> queue;

        private ChannelSelection(Category category, Channel channel, int index, ArrayList<VideoItem> queue) {
            this.category = category;
            this.channel = channel;
            this.index = index;
            this.queue = queue;
        }
    }
}
