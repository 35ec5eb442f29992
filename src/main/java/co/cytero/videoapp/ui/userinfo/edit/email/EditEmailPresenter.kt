/*
 * Validates the change-email form, sends it to the data repository and reports the outcome to the
 * view. When the view is created, it shows the email held in the current session. On save it
 * checks the input, calls changeEmail and handles the result on the main thread. Success updates
 * the session, shows a toast and closes the view, while an HTTP failure shows the server's
 * message. Progress is hidden on every result path, and the subscription goes to
 * disposeOnDetached.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import co.cytero.common.data.ErrorResponse
import co.cytero.common.data.IDataRepository
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.util.Utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import retrofit2.HttpException

class EditEmailPresenter(val view: IEditEmailView) : BasePresenter<MainRouter>(), IEditEmailPresenter {

    @Inject
    lateinit var mDataRepository: IDataRepository

    init {
        // Injection in init sets mDataRepository before any method can use it.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // With no user info in the session, the current-email label is left unchanged.
        Session.getInstance().getUserInfo()?.let {
            view.refreshCurrentEmail(it.email)
        }
    }

    override fun onSaveClicked(email: String, retypeEmail: String, password: String) {
        // If the check fails, it has already shown an error, so no request is sent and no progress
        // is shown.
        if (checkInputData(email, retypeEmail, password)) {
            view.clearError()
            view.showProgress()
            val disposable = mDataRepository.changeEmail(email, password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A response with success false shows no error and leaves the dialog open;
                        // only the progress indicator is hidden.
                        if(it.success) {
                            // The email stored is the one the user typed, not a value returned by
                            // the server.
                            Session.getInstance().saveNewEmail(email)
                            val toastString = CyteroApplication.getInstance().getString(R.string.change_email_successfully_changed)
                            Utils.showStyledToast(toastString)
                            view.onDataSaved()
                        }
                        view.hideProgress()
                    }, {
                        DPLog.e(it)
                        // Errors that are not HTTP errors are only logged, so the error label
                        // keeps its previous (cleared) text.
                        if(it is HttpException) {
                            val errorBody = it.response()?.errorBody()
                            errorBody?.let {
                                val errorResponse = Gson().fromJson<ErrorResponse>(it.charStream(), object : TypeToken<ErrorResponse>() {}.type)
                                // "Failed" is shown when the body parses to null or carries no
                                // msg.
                                val errorString = errorResponse?.msg ?: "Failed"
                                view.showError(errorString)
                            }
                        }
                        view.hideProgress()
                    })
            disposeOnDetached(disposable)
        }
    }

    private fun checkInputData(email: String, retypeEmail: String, password: String): Boolean {
        // Emptiness is checked before matching, so two empty email fields report
        // all-fields-required rather than a mismatch.
        if(email.isEmpty() || retypeEmail.isEmpty() || password.isEmpty()) {
            view.showError(CyteroApplication.getInstance().
                    getString(R.string.change_email_all_fields_required))
            return false
        }
        if (email != retypeEmail) {
            view.showError(CyteroApplication.getInstance().
                    getString(R.string.change_email_email_dont_match))
            return false
        }

        return true
    }
}
