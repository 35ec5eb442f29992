package co.cytero.core.api.model;

import java.io.Serializable;

/**
 * The answer of the client info call. The session keeps it; nothing reads fields of it yet.
 */
public class ClientInfo implements Serializable {
}
