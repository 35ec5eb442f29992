/*
 * Receives a loaded VideoItem to show on a list row.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import co.cytero.core.api.model.VideoItem;

public interface IBindVideoItemFunction {
    void bind(VideoItem videoItem);
}
