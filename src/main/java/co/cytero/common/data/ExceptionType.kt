/*
 * Five named exception kinds, from UNPLAYABLE through to YOUTUBE.
 */
package co.cytero.common.data

enum class ExceptionType {
    UNPLAYABLE,
    GEOBLOCKED,
    LOGIN_REQUIRED,
    PRIVATE,
    YOUTUBE
}
