/*
 * Sign-up data pairing an email address with a chosen password.
 */
package co.cytero.core.api.model.request

data class SignupRequest(val email: String, val password: String)
