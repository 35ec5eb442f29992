/*
 * Channel title and code of a group, as ad requests need them.
 */
package co.cytero.core.api.model;

/**
 * What the ads code reads of a video group.
 */
public interface ImaVideoGroup {

	String getChannelsTitle();

	String getChannelsCode();
}
