/*
 * An AppCompatTextView under the app's own type, left open so other views can extend it.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

open class CyteroTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
