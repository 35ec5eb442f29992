// Stand-in for ExoPlayer 2's source.hls.HlsManifest: the master playlist of a loaded HLS source.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;

public final class HlsManifest {
    public final HlsMasterPlaylist masterPlaylist;

    HlsManifest(HlsMasterPlaylist masterPlaylist) {
        this.masterPlaylist = masterPlaylist;
    }
}
