/*
 * Login credentials, carried as two immutable string properties.
 */
package co.cytero.core.api.model.request

data class LoginRequest(val username: String, val password: String)
