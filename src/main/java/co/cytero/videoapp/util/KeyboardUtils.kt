/*
 * Extensions that find the soft keyboard by comparing a view's height with the visible window
 * frame.
 */
package co.cytero.videoapp.util

import android.graphics.Rect
import android.view.View

private var lastRect: Rect? = null

fun View.isKeyboardVisible(): Boolean {
    val r = Rect()
    getWindowVisibleDisplayFrame(r)
    return height - r.bottom > height * 0.15
}

fun View.resizeViewForKeyboard(callback: (Float) -> Unit) {
    val r = Rect()
    getWindowVisibleDisplayFrame(r)
    // Identical frames in a row are ignored, and lastRect is shared by every view.
    if (r == lastRect) return
    lastRect = r

    val diff = height - r.bottom
    callback(-diff.toFloat())
}
