/*
 * Validates the three password strings, then asks the repository to change the password and
 * reports the result to the view on the main thread. On success it stores the new password in
 * Session, shows a toast and tells the view the data is saved. On an HTTP failure it reads the
 * error body as JSON to find a message. The subscription is registered with disposeOnDetached so
 * it is tied to detachment.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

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
import retrofit2.HttpException
import javax.inject.Inject

class EditPasswordPresenter(val view: IEditPasswordView)
    : BasePresenter<MainRouter>(), IEditPasswordPresenter {

    @Inject
    lateinit var mDataRepository: IDataRepository

    /**
     * Injection runs in init, so mDataRepository is set before onSaveClicked can use it.
     */
    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onSaveClicked(currentPassword: String, newPassword: String, confirmPassword: String) {
        // When the input is invalid, checkInputData has already shown the error, so no request is
        // sent.
        if (checkInputData(currentPassword, newPassword, confirmPassword)) {
            view.clearError()
            view.showProgress()
            val disposable = mDataRepository.changePassword(currentPassword, newPassword)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response.success) {
                            // This runs only when response.success is true. A false success shows
                            // nothing, and only hideProgress runs below.
                            Session.getInstance().saveNewPassword(newPassword)
                            val successMessage = CyteroApplication.getInstance().getString(R.string.change_password_successfully_changed)
                            Utils.showStyledToast(successMessage)
                            view.onDataSaved()
                        }
                        view.hideProgress()
                    }, { error ->
                        DPLog.e(error)

                        // Non-HTTP errors, or HTTP errors with no response or body, are only
                        // logged and show no message.
                        if (error is HttpException) {
                            error.response()?.run {
                                errorBody()?.run {
                                    val errorResponse = Gson().fromJson<ErrorResponse>(charStream(), object : TypeToken<ErrorResponse>() {}.type)
                                    // msg takes priority over message, and "Failed" is used when
                                    // both are null or when Gson returns null for an empty body.
                                    val msg = errorResponse?.msg ?: errorResponse?.message
                                    view.showError(msg ?: "Failed")
                                }
                            }
                        }
                        view.hideProgress()
                    })
            disposeOnDetached(disposable)
        }
    }

    /**
     * Returns true only when all three are non-empty and new equals confirm. For example, ("",
     * "a", "a") shows all-fields-required, and ("x", "a", "b") shows don't-match.
     */
    private fun checkInputData(currentPassword: String, newPassword: String, confirmPassword: String): Boolean {
        if (currentPassword.isNotEmpty() && newPassword.isNotEmpty() && confirmPassword.isNotEmpty()) {
            if (newPassword == confirmPassword) {
                return true
            } else {
                view.showError(CyteroApplication.getInstance().getString(R.string.change_password_password_dont_match))
                return false
            }
        } else {
            view.showError(CyteroApplication.getInstance().getString(R.string.change_password_all_fields_required))
            return false
        }
    }
}
