/*
 * Callback receiving how the parental gate ended, with a context for acting on it.
 */
package co.cytero.videoapp.ui.parental.gate

import android.content.Context

interface ParentalGateListener {
    /**
     * isCompleted is true for a right answer, false for skip.
     */
    fun onCompleted(context: Context, isCompleted: Boolean)
}
