/*
 * Asks for a password reset for one email address.
 */
package co.cytero.core.api.model.request

data class ResetPasswordRequest(val email: String)
