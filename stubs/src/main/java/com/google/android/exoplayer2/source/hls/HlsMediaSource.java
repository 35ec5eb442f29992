// Stand-in for ExoPlayer 2's source.hls.HlsMediaSource: load reads the master playlist for its levels
// (#EXT-X-STREAM-INF BANDWIDTH/RESOLUTION) and subtitles renditions (#EXT-X-MEDIA TYPE=SUBTITLES),
// then the first level's media playlist for the duration (sum of #EXTINF; unknown without
// #EXT-X-ENDLIST, as for a live stream). No segments are fetched.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist.HlsUrl;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource extends MediaSource {

    /**
     * The retry count, handler and listener are ignored, so no load events are reported;
     * ExoPlayer's constructor registers the listener on the handler.
     */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
            Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory);
    }

    @Override
    public void load() throws IOException {
        String url = mUri.toString();
        String[] lines = readText(url).split("\r?\n");
        List<HlsUrl> variants = new ArrayList<>();
        List<HlsUrl> subtitles = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.length) {
                String[] size = attribute(line, "RESOLUTION", "-1x-1").split("x");
                Format format = new Format(String.valueOf(variants.size()), Integer.parseInt(attribute(line, "BANDWIDTH", "-1")),
                        Integer.parseInt(size[0]), Integer.parseInt(size[1]), null);
                variants.add(new HlsUrl(resolve(url, lines[++i].trim()), format));
            } else if (line.startsWith("#EXT-X-MEDIA:") && "SUBTITLES".equals(attribute(line, "TYPE", null))) {
                Format format = new Format(attribute(line, "NAME", null), Format.NO_VALUE, Format.NO_VALUE,
                        Format.NO_VALUE, attribute(line, "LANGUAGE", null));
                subtitles.add(new HlsUrl(resolve(url, attribute(line, "URI", "")), format));
            }
        }
        if (variants.isEmpty()) {
            variants.add(new HlsUrl(url, new Format("0", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null)));
        } else {
            lines = readText(variants.get(0).url).split("\r?\n");
        }
        double seconds = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            ended |= line.startsWith("#EXT-X-ENDLIST");
        }
        if (ended) durationMs = Math.round(seconds * 1000);
        manifest = new HlsManifest(new HlsMasterPlaylist(variants, subtitles));
    }

    private static String attribute(String line, String name, String fallback) {
        Matcher matcher = Pattern.compile("[:,]" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        return matcher.find() ? matcher.group(1).replace("\"", "") : fallback;
    }
}
