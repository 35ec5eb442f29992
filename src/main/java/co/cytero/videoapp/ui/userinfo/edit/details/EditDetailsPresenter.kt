/*
 * Backs the screen for editing the signed-in user's name, gender and date of birth. onViewCreated
 * fills the model from the session user and pushes it to the view. Gender and date picks update
 * the model and redraw only the matching field. Save sends the names from the view plus the model
 * to the repository. On success it writes the new values into the session user; on failure it
 * shows an error, taken from the HTTP body when one is present.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.common.data.ErrorResponse
import co.cytero.common.data.IDataRepository
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.extensions.parsedDateOfBirth
import co.cytero.videoapp.extensions.parsedGender
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.util.DateUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.HttpException
import java.text.DateFormat
import java.util.Calendar
import javax.inject.Inject

class EditDetailsPresenter(
        val view: IEditDetailsView
) : BasePresenter<MainRouter>(), IEditDetailsPresenter {

    /**
     * Set by the app component injection in init and used only by onSaveClicked.
     */
    @Inject
    lateinit var mDataRepository: IDataRepository

    /**
     * Locale-dependent date format from the application context, used only to render the
     * date-of-birth text.
     */
    private var mDateFormat: DateFormat
    /**
     * Holds the pending gender and date of birth between picks and save; names are not kept here
     * but passed in by the view on save.
     */
    private var mModel: EditDetailsModel

    init {
        mDateFormat = android.text.format.DateFormat.getDateFormat(CyteroApplication.getInstance())
        mModel = EditDetailsModel()
        // Injection runs during construction, so the repository is ready before any view callback
        // can reach onSaveClicked.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // Initiate model
        var user = Session.getInstance().userInfo
        // With no session user the model stays empty, and both refreshes below send nulls to the
        // view.
        user?.let {
            mModel.mDateOfBirth = it.parsedDateOfBirth
            mModel.mGender = it.parsedGender
            view.refreshUserName(it.firstName, it.lastName)
        }

        // Refresh views
        refreshDateOfBirth()
        refreshGender()
    }

    override fun onSaveClicked(firstName: String, lastName: String) {
        view.clearError()
        view.showProgress()

        // If no gender was picked, Unspecified is sent instead of null.
        val gender = mModel.mGender ?: Gender.Unspecified

        val subscription = mDataRepository.changeUserDetails(
                firstName,
                lastName,
                gender,
                mModel.mDateOfBirth)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A reply with success false shows the generic "Failed" text, and the session
                    // is left unchanged.
                    if (it.success) {
                        // Update session
                        var user = Session.getInstance().userInfo
                        user?.run {
                            this.firstName = firstName
                            this.lastName = lastName
                            // The session stores the date as text in USER_DETAILS_DATE_FORMAT; a
                            // null date becomes a null string.
                            this.dateOfBirth = mModel.mDateOfBirth?.time?.let {
                                DateUtils.USER_DETAILS_DATE_FORMAT.format(it)
                            }
                            this.gender = gender.apiValue
                            Session.getInstance().userInfo = this
                        }

                        // Sending result back to UI
                        view.showSuccess()
                        view.onDataSaved()
                    } else {
                        view.showError("Failed")
                    }
                    view.hideProgress()
                }, { error ->
                    DPLog.e(error)
                    // Only HTTP failures that carry a body put a message on screen; any other
                    // error is logged and the progress is hidden.
                    if (error is HttpException) {
                        val errorBody = error.response()?.errorBody()
                        if (errorBody != null) {
                            // The error body is parsed as ErrorResponse; msg wins over message,
                            // and "Failed" is shown when both are missing or the body is no JSON.
                            val errorResponse = try {
                                Gson().fromJson<ErrorResponse>(errorBody.charStream(), object : TypeToken<ErrorResponse>() {}.type)
                            } catch (e: JsonParseException) {
                                null
                            }
                            view.showError(errorResponse?.msg ?: errorResponse?.message ?: "Failed")
                        }
                    }
                    view.hideProgress()
                })
        // Tied to detach so that a reply arriving after the view is gone is disposed rather than
        // delivered.
        disposeOnDetached(subscription)
    }

    override fun onGenderSelected(gender: Gender) {
        mModel.mGender = gender
        refreshGender()
    }

    override fun onDateChangeClicked() {
        // With no stored date, the picker opens on the current date.
        view.showDatePicker(mModel.mDateOfBirth ?: Calendar.getInstance())
    }

    /**
     * month goes straight to Calendar.set, so it is zero-based: picking 1990, 4, 12 stores 12 May
     * 1990.
     */
    override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        // A new Calendar keeps the current time of day; only the year, month and day are replaced
        // below.
        if (mModel.mDateOfBirth == null) {
            mModel.mDateOfBirth = Calendar.getInstance()
        }
        mModel.mDateOfBirth?.set(year, month, dayOfMonth)
        refreshDateOfBirth()
    }

    private fun refreshGender() {
        // The ordinal is the Gender's position, which matches its index in GendersArrayAdapter,
        // since that adapter lists Gender.values() in order.
        view.refreshGender(
                mModel.mGender?.selectedName,
                mModel.mGender?.ordinal)
    }

    private fun refreshDateOfBirth() {
        // Refresh text
        view.refreshDateOfBirth(
                mModel.mDateOfBirth?.let {
                    // A null date passes null, so the view gets no formatted text.
                    mDateFormat.format(it.timeInMillis)
                })
    }

}
