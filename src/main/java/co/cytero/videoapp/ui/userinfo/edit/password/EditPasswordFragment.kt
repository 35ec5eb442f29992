/*
 * A dialog collects the current, new and confirmed passwords and hands them to its presenter when
 * Save is tapped. The presenter then calls back into this fragment through the view interface.
 * clearError blanks the message, showError shows a message and empties the inputs, and onDataSaved
 * closes the dialog. Analytics records the screen each time the dialog becomes visible.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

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

class EditPasswordFragment : BasePresenteredDialogFragment<MainRouter, IEditPasswordPresenter>(),
        IEditPasswordView, View.OnClickListener {

    /**
     * All four fields are lateinit and bound in onCreateView, so touching them before inflation
     * throws.
     */
    @BindView(R.id.tv_current)
    lateinit var mCurrentPassword: TextView
    @BindView(R.id.tv_new_password)
    lateinit var mNewPassword: TextView
    @BindView(R.id.tv_confirm_password)
    lateinit var mConfirmPassword: TextView
    @BindView(R.id.tv_error)
    lateinit var mError: TextView

    /**
     * The presenter gets this fragment as its view, so its validation and network results come
     * back here.
     */
    override fun createPresenter(): IEditPasswordPresenter = EditPasswordPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_change_password, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Save button is looked up directly rather than bound, and this fragment handles its
        // click.
        view.findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_save) {
            // view is null once the fragment's view is destroyed, and findFocus is null when
            // nothing is focused; the keyboard is hidden only when both exist.
            view?.findFocus()?.let {
                Utils.hideKeyboard(it)
            }
            presenter.onSaveClicked(
                    mCurrentPassword.text.toString(),
                    mNewPassword.text.toString(),
                    mConfirmPassword.text.toString()
            )
        }
    }

    override fun clearError() {
        mError.text = ""
    }

    /**
     * Every error, including the presenter's own validation errors, clears all three inputs, so
     * the user must retype everything.
     */
    override fun showError(errorMessage: String) {
        mError.setTextColor(resources.getColor(R.color.error))
        mError.text = errorMessage
        mCurrentPassword.text = ""
        mNewPassword.text = ""
        mConfirmPassword.text = ""
    }

    override fun onDataSaved() {
        dismiss()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // The screen is reported only on becoming visible, not on hiding.
        if (visible) {
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PROFILE_EDIT_PASSWORD))
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): EditPasswordFragment {
            return EditPasswordFragment()
        }
    }

}
