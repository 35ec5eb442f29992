/*
 * The button's three looks, numbered 0, 1 and 2 by level in declaration order.
 */
package co.cytero.videoapp.ui.util

/**
 * Looks of the menu button; level is the image level in the button's level-list drawable.
 */
enum class MenuButtonState(val level: Int) {
    ACTIVE_BURGER(0),
    INACTIVE_BURGER(1),
    BACK(2)
}
