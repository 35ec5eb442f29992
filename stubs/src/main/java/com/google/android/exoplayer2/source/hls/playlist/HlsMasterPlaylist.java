// Stand-in for ExoPlayer 2's source.hls.playlist.HlsMasterPlaylist: the variants (levels) and the
// subtitles renditions, each a URL with its format.
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.Format;

import java.util.List;

/**
 * Keeps only variants and subtitles; ExoPlayer's master playlist also lists audio renditions.
 */
public final class HlsMasterPlaylist {
    public final List<HlsUrl> variants;
    public final List<HlsUrl> subtitles;

    public HlsMasterPlaylist(List<HlsUrl> variants, List<HlsUrl> subtitles) {
        this.variants = variants;
        this.subtitles = subtitles;
    }

    public static final class HlsUrl {
        public final String url;
        public final Format format;

        public HlsUrl(String url, Format format) {
            this.url = url;
            this.format = format;
        }
    }
}
