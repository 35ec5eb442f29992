/*
 * An AppCompatEditText under the app's own type, usable from layouts or code.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

class CyteroEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
