/*
 * Implementers report one page's items and whether another page follows.
 */
package co.cytero.core.api.model.response;

import java.util.ArrayList;

/**
 * One page of a channel's items.
 */
public interface IVideosResponse<T> {

	ArrayList<T> receivedItems();

	boolean hasMore();
}
