// Stand-in for the kotlinx.android.synthetic accessors of layout fragment_chat (the compiler plugin
// can't run from Maven). Like the plugin's, they are null while the fragment has no view.
package kotlinx.android.synthetic.main.fragment_chat

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import co.cytero.videoapp.R

/**
 * Looks the view up on every access, unlike the plugin, which caches it per fragment.
 */
val Fragment.chatRecycler get() = RecyclerView::class.java.cast(view?.findViewById<View>(R.id.chatRecycler))

val Fragment.messageEditor get() = EditText::class.java.cast(view?.findViewById<View>(R.id.messageEditor))

val Fragment.editorContainer get() = View::class.java.cast(view?.findViewById<View>(R.id.editorContainer))
