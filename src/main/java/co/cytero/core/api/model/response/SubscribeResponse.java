package co.cytero.core.api.model.response;

/**
 * The answer to a sent receipt; only its arrival counts.
 */
public class SubscribeResponse {
}
