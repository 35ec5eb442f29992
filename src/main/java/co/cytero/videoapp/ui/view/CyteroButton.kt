/*
 * An AppCompatButton under the app's own type, built from XML attributes or code.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

class CyteroButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
