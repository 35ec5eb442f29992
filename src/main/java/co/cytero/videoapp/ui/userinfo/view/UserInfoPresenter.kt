/*
 * Turns session user-info updates into display strings for the profile view and sends edit and
 * skip actions to the router. The constructor injects dependencies and builds a date format from
 * the application context. onAttached subscribes to the session stream on the main thread, and
 * disposeOnDetached ends the subscription on detach. Click handlers do nothing if no router is
 * attached.
 */
package co.cytero.videoapp.ui.userinfo.view

import co.cytero.common.cache.ICacheRepository
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.extensions.parsedDateOfBirth
import co.cytero.videoapp.extensions.parsedGender
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailFragment
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordFragment

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.DateFormat

import javax.inject.Inject

class UserInfoPresenter(val view: IUserInfoView) : BasePresenter<MainRouter>(), IUserInfoPresenter {

    @Inject
    lateinit var cacheRepository: ICacheRepository

    /**
     * A date-only format set by the device locale, created once per presenter.
     */
    private var mDateFormat: DateFormat = android.text.format.DateFormat.getDateFormat(CyteroApplication.getInstance())

    init {
        // Injection runs in init, so cacheRepository is set before any lifecycle callback.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onAttached() {
        super.onAttached()
        // observeOn moves results onto the main thread, because the view's TextViews may only be
        // changed there.
        val disposable = Session.getInstance().onUserInfoChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Empty name or gender text and a missing birth date each show as "------",
                    // while the email is passed through unchanged.
                    view.refreshUserInfo(

                            it.email,
                            if (it.displayName.isEmpty()) "------" else it.displayName,
                            if (it.parsedGender.selectedName.isEmpty()) "------" else it.parsedGender.selectedName,
                            it.parsedDateOfBirth?.let { mDateFormat.format(it.timeInMillis) }
                                    ?: "------"
                    )
                }
        // Ties the subscription to detach, so the view gets no updates once it is gone.
        disposeOnDetached(disposable)
    }

    override fun onEditEmailClicked() {
        router?.replaceToFragment(EditEmailFragment.newInstance())
    }

    override fun onEditPasswordClicked() {
        router?.replaceToFragment(EditPasswordFragment.newInstance())
    }

    override fun onEditDetailsClicked() {
        router?.replaceToFragment(EditDetailsFragment.newInstance())
    }

    override fun onSkipClicked() {
        // Skip just runs the router's back action, with no other state change.
        router?.executeBackAction()
    }
}
