/*
 * Abstract base giving players a group's id and name; Playlist is one kind.
 */
package co.cytero.core.api.model;

import java.io.Serializable;

/**
 * Something videos are played from: a channel or a playlist.
 */
public abstract class VideoGroup implements Serializable {

	public abstract String getBaseId();

	public abstract String getName();
}
