/*
 * Shared view of an ads source; PlaylistItem answers it from its AdsSource.
 */
package co.cytero.core.api.model;

import java.util.Map;

/**
 * An ads source: the network's name and id, and how its tags are built.
 */
public interface AdsItem {

	String getSource();

	String getId();

	String getDoubleClickSz();

	boolean isVast();

	boolean isVmap();

	Map<String, String> getExtraParams();
}
