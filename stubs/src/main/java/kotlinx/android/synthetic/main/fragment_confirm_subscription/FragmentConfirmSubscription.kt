// Stands in for the kotlin-android-extensions accessors of layout fragment_confirm_subscription (Fragment receiver).
package kotlinx.android.synthetic.main.fragment_confirm_subscription

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import co.cytero.videoapp.R

/**
 * Throws NullPointerException while the fragment has no view, where the plugin's accessor gives
 * null.
 */
val Fragment.subscription_root: View get() = view!!.findViewById(R.id.subscription_root)
val Fragment.confirmTitle: TextView get() = view!!.findViewById(R.id.confirmTitle)
val Fragment.confirmButton: View get() = view!!.findViewById(R.id.confirmButton)
val Fragment.loadingView: View get() = view!!.findViewById(R.id.loadingView)
val Fragment.privacyTitle: TextView get() = view!!.findViewById(R.id.privacyTitle)
val Fragment.privacyMessage: TextView get() = view!!.findViewById(R.id.privacyMessage)
