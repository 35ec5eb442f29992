/*
 * Shows the user's profile fields (email, name, gender and birth date) and passes taps on the edit
 * and skip controls to its presenter, which drives navigation. The presenter comes from
 * createPresenter and sends ready-made display strings back through refreshUserInfo. newInstance
 * puts two flags in the arguments bundle, and onViewCreated reads them to decide whether the skip
 * button shows and whether the notification dialog opens. Views are bound in onCreateView, so the
 * lateinit fields can be used from onViewCreated on. A profile screen event is logged each time
 * the fragment becomes visible.
 */
package co.cytero.videoapp.ui.userinfo.view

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
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.ui.view.CyteroTextView
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.NotificationUtil

class UserInfoFragment : BasePresenteredFragment<MainRouter, IUserInfoPresenter>(), IUserInfoView,
        View.OnClickListener {

    companion object {

        private val KEY_SIGN_UP_SUCCESS = "KEY_SIGN_UP_SUCCESS"
        private val KEY_SHOW_NOTIFICATION_DIALOG = "KEY_SHOW_NOTIFICATION_DIALOG"

        @JvmStatic
        fun newInstance(signUpSuccess: Boolean, isShowNotificationDialog: Boolean) =
                UserInfoFragment().apply {
                    // onViewCreated reads these flags back, and a missing key counts as false.
                    arguments = Bundle().apply {
                        putBoolean(KEY_SIGN_UP_SUCCESS, signUpSuccess)
                        putBoolean(KEY_SHOW_NOTIFICATION_DIALOG, isShowNotificationDialog)
                    }
                }
    }

    @BindView(R.id.edit_email)
    lateinit var mEditEmail: CyteroTextView

    @BindView(R.id.name)
    lateinit var mName: TextView

    @BindView(R.id.email)
    lateinit var mEmail: TextView

    @BindView(R.id.gender)
    lateinit var mGender: TextView

    @BindView(R.id.date_of_birthday)
    lateinit var mDateOfBirthday: TextView

    @BindView(R.id.birthday_label)
    lateinit var mBirthdayLabel: TextView

    @BindView(R.id.btn_skip)
    lateinit var mSkip: CyteroButton

    override fun createPresenter(): IUserInfoPresenter = UserInfoPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var v = inflater.inflate(R.layout.fragment_user_info, container, false)
        // Binding must come before onViewCreated touches the lateinit fields, or reading them
        // throws UninitializedPropertyAccessException.
        ButterKnife.bind(this, v)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mEditEmail.setOnClickListener(this)
        // The password and details controls are not bound fields, so they are looked up here, but
        // they share the same onClick dispatch by view id.
        view.findViewById<TextView>(R.id.edit_password).setOnClickListener(this)
        view.findViewById<TextView>(R.id.edit_details).setOnClickListener(this)

        // With the setting on, the label and the date are both set to GONE, so the row leaves no
        // empty space.
        if (AppSettings.hideUserProfileBirthday()) {
            mBirthdayLabel.visibility = View.GONE
            mDateOfBirthday.visibility = View.GONE
        }

        if (AppSettings.isEmailEditEnabled()) {
            mEditEmail.visibility = View.VISIBLE
        } else {
            // INVISIBLE, unlike GONE, keeps the control's space, so the layout does not shift when
            // email editing is off.
            mEditEmail.visibility = View.INVISIBLE
        }

        mSkip.setOnClickListener(this)
        // Comparing with == true turns null arguments into false, so skip shows only when the
        // fragment was created with signUpSuccess true.
        mSkip.visibility = if (arguments?.getBoolean(KEY_SIGN_UP_SUCCESS, false) == true) View.VISIBLE else View.GONE

        if (arguments?.getBoolean(KEY_SHOW_NOTIFICATION_DIALOG, false) == true) {
            // The dialog is skipped if the fragment has no context, and it opens again whenever
            // the view is recreated, because the fragment keeps its arguments.
            context?.let { NotificationUtil.showNotificationDialog(it) }
        }
    }

    override fun onClick(v: View) {
        // Clicks from any other id match no branch and do nothing.
        when (v.id) {
            R.id.edit_email -> presenter.onEditEmailClicked()
            R.id.edit_password -> presenter.onEditPasswordClicked()
            R.id.edit_details -> presenter.onEditDetailsClicked()
            R.id.btn_skip -> presenter.onSkipClicked()
        }
    }

    /**
     * The presenter has already swapped empty values for placeholders, so the text is set as
     * given.
     */
    override fun refreshUserInfo(email: String, displayName: String, gender: String, dateOfBirth: String) {
        mEmail.text = email
        mName.text = displayName
        mGender.text = gender
        mDateOfBirthday.text = dateOfBirth
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // Logged only on becoming visible, not on being hidden.
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PROFILE))
        }
    }
}
