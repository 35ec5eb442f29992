/*
 * Shows the signed-in user's email, or a not-signed-in text, above one button that signs out when
 * UserData reports a login and otherwise opens the host's authorization screen. refresh reads
 * UserData again on every resume, so the labels follow a sign-in finished elsewhere. Logout goes
 * through the injected repository, and its success is observed on the main thread before it clears
 * UserData and refreshes. Injection happens in onCreate, before onCreateView wires the button that
 * needs the repository.
 */
package co.cytero.tvapp.ui.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import co.cytero.common.data.IDataRepository
import co.cytero.tvapp.models.UserData
import co.cytero.tvapp.ui.MainActivity
import co.cytero.tvapp.ui.WebViewActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.ViewUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * Who is signed in, sign in (with a code) or out, and the terms and privacy pages.
 */
class SettingsFragment : Fragment() {

    @Inject
    lateinit var mDataRepository: IDataRepository

    private val mDisposable = CompositeDisposable()
    private lateinit var mAccount: TextView
    private lateinit var mSignButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.tv_fragment_settings, container, false)
        mAccount = view.findViewById(R.id.tv_settings_account)
        mSignButton = view.findViewById(R.id.tv_settings_sign)
        mSignButton.setOnClickListener {
            // The action is chosen from UserData at click time, not from the label, and the cast
            // throws unless the host activity is MainActivity.
            if (UserData.getInstance(requireContext()).isLoggedIn) logOut() else (requireActivity() as MainActivity).openAuthorization()
        }
        view.findViewById<View>(R.id.tv_settings_terms).setOnClickListener { WebViewActivity.start(requireContext(), getString(R.string.terms_url)) }
        view.findViewById<View>(R.id.tv_settings_privacy).setOnClickListener { WebViewActivity.start(requireContext(), getString(R.string.privacy_url)) }
        return view
    }

    // also after the user code screen returns
    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onDestroyView() {
        // Clearing rather than disposing drops a pending logout, so its callback cannot reach
        // views or requireContext after the view is gone, and the container stays usable for a
        // later view.
        mDisposable.clear()
        super.onDestroyView()
    }

    private fun refresh() {
        val user = UserData.getInstance(requireContext()).user
        // The email is shown through the HTML helper with the formatted string; with no user the
        // plain not-signed-in text is set instead.
        if (user != null) ViewUtil.showHtmlText(mAccount, getString(R.string.logged_in_as_format, user.email)) else mAccount.setText(R.string.tv_not_signed_in)
        mSignButton.setText(if (user != null) R.string.menu_sign_out else R.string.menu_sign_in)
    }

    private fun logOut() {
        mDisposable.add(mDataRepository.logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    UserData.getInstance(requireContext()).clear()
                    // The button label and account text switch to the signed-out form once
                    // UserData is cleared.
                    refresh()
                }, SettingsLogOutErrorConsumer.INSTANCE))
    }
}
