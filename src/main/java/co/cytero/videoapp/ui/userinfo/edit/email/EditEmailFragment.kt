/*
 * Runs the change-email dialog. It inflates the layout, binds the current-email label, the two
 * email fields, the password field and the error label, and passes the three typed values to the
 * presenter when save is tapped. The presenter calls back through the view interface to show the
 * current email, set or clear the error text, and close the dialog once the change succeeds. A
 * screen visit is logged to analytics each time the dialog becomes visible.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredDialogFragment
import co.cytero.videoapp.util.Utils

import kotlin.jvm.JvmStatic

class EditEmailFragment : BasePresenteredDialogFragment<MainRouter, IEditEmailPresenter>(), IEditEmailView, View.OnClickListener {

    @BindView(R.id.tv_current_email)
    lateinit var mCurrentEmail: TextView
    @BindView(R.id.et_email)
    lateinit var mEmail: TextView
    @BindView(R.id.et_retype_email)
    lateinit var mRetypeEmail: TextView
    @BindView(R.id.et_password)
    lateinit var mPassword: TextView
    @BindView(R.id.tv_error)
    lateinit var mError: TextView

    override fun createPresenter(): IEditEmailPresenter = EditEmailPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_user_change_email, container, false)
        // Binding must finish before the presenter calls any view method, since every lateinit
        // field read before this throws.
        ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The save button is looked up directly rather than bound, and this fragment handles its
        // clicks in onClick.
        view.findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_save) {
            // The keyboard is hidden only when some view has focus; the save request goes ahead
            // either way.
            view?.findFocus()?.apply { Utils.hideKeyboard(this) }
            // Raw text is passed unchecked; the presenter decides whether it is empty or
            // mismatched.
            presenter.onSaveClicked(mEmail.text.toString(), mRetypeEmail.text.toString(),
                    mPassword.text.toString())
        }
    }

    override fun refreshCurrentEmail(email: String) {
        mCurrentEmail.text = email
    }

    override fun clearError() {
        // This only empties the text, and the error colour set by showError stays for the next
        // message.
        mError.text = ""
    }

    override fun showError(errorMessage: String?) {
        // The colour is set on every call, so any message, including a null one, uses the error
        // colour.
        mError.setTextColor(resources.getColor(R.color.error))
        mError.text = errorMessage
    }

    override fun onDataSaved() {
        // This is reached only after the presenter has stored the new email in the session.
        dismiss()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PROFILE_EDIT_EMAIL))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = EditEmailFragment()
    }
}
