/*
 * Five named URL check outcomes: CORRECT and four failure kinds.
 */
package co.cytero.common.data

enum class UrlCheckState {
    CORRECT, UNPLAYBLE, PRIVATE, GEOBLOCKING, UNAUTHORIZED
}
