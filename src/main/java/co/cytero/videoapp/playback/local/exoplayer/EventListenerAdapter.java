package co.cytero.videoapp.playback.local.exoplayer;

import com.google.android.exoplayer2.Player;

/**
 * Player listener whose callbacks all do nothing; subclasses override the ones they need.
 */
public abstract class EventListenerAdapter implements Player.EventListener {
}
