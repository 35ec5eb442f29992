// Stand-in for leanback's android.support.v17.leanback.media.PlaybackTransportControlGlue: play/pause
// from its action and the media keys, and a seek provider.
package android.support.v17.leanback.media;

import android.content.Context;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackSeekDataProvider;
import android.view.KeyEvent;
import android.view.View;

public abstract class PlaybackTransportControlGlue<T extends PlayerAdapter> extends PlaybackBaseControlGlue<T> {
    private PlaybackSeekDataProvider mSeekProvider;

    public PlaybackTransportControlGlue(Context context, T impl) {
        super(context, impl);
    }

    public final void setSeekProvider(PlaybackSeekDataProvider seekProvider) {
        mSeekProvider = seekProvider;
    }

    public final PlaybackSeekDataProvider getSeekProvider() {
        return mSeekProvider;
    }

    @Override
    public void onActionClicked(Action action) {
        if (action instanceof PlaybackControlsRow.PlayPauseAction) togglePlayPause();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the three media play and pause keys are handled here; leanback's glue also maps
        // other keys to actions of the controls row.
        if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY
                && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) play();
            else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) pause();
            else togglePlayPause();
        }
        return true;
    }

    private void togglePlayPause() {
        if (isPlaying()) pause();
        else play();
    }
}
