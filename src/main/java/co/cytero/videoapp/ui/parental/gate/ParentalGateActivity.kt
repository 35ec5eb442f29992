package co.cytero.videoapp.ui.parental.gate

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.animation.Animation

import co.cytero.core.BaseActivity
import co.cytero.core.api.model.User
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session

/**
 * Activity can extend this class for using parental gate fragment
 * For call parental gate screen you can call [openParentalGateScreen]
 */
abstract class ParentalGateActivity : BaseActivity(), ParentalGateListener, Animation.AnimationListener {

    private var params: Settings? = null
    /**
     * Get instance state
     * @return true if animation in progress otherwise false
     */
    var isParentalGateAnimation = false
        private set
    private var isCompleted: Boolean? = null
    private var requestCode: Int = 0

    /**
     * Check is user auth
     * @return true is user auth otherwise false
     */
    val isUserAuth: Boolean
        get() = user != null

    /**
     * Parental gate enabled
     * @return true if parental gate enabled otherwise false
     */
    val isParentalGateEnabled: Boolean
        get() {
            val context = CyteroApplication.getInstance()
            return context.resources.getBoolean(R.bool.parental_gate_enabled)
        }

    /**
     * Get user info
     * @return user
     */
    private val user: User?
        get() {
            val session = Session.getInstance()
            return session.userInfo
        }

    /**
     * Open parental gate screen
     * @param requestCode request code
     */
    fun openParentalGateScreen(requestCode: Int) {
        openParentalGateScreen(requestCode, null, Settings())
    }

    /**
     * Open parental gate screen
     * @param requestCode request code
     * @param savedInstanceState saved state; the fragment is not added again when present
     */
    fun openParentalGateScreen(requestCode: Int, savedInstanceState: Bundle?) {
        openParentalGateScreen(requestCode, savedInstanceState, Settings())
    }

    /**
     * Open parental gate screen
     * @param requestCode request code
     * @param savedInstanceState saved state; the fragment is not added again when present
     * @param params      params for parental gate
     */
    fun openParentalGateScreen(requestCode: Int, savedInstanceState: Bundle?, params: Settings) {
        if (hasParentalGateFragment()) {
            DPLog.e(Exception("this fragment added"))
            return
        }
        // The gate is shown only when enabled and no user is signed in; otherwise the result is
        // success at once, with the requestCode passed in.
        if (isParentalGateEnabled && user == null) {
            this.requestCode = requestCode
            this.params = params

            val transaction = supportFragmentManager.beginTransaction()

            // Start flag sets the enter/exit animations, finish flag sets the pop animations; with
            // both false, no custom animations are set.
            if (params.isStartAnim && params.isFinishAnim) {
                transaction.setCustomAnimations(
                        R.anim.slide_in_up, R.anim.slide_out_up,
                        R.anim.slide_in_down, R.anim.slide_out_down)
            } else if (params.isStartAnim && !params.isFinishAnim) {
                transaction.setCustomAnimations(
                        R.anim.slide_in_up, R.anim.slide_out_up,
                        0, 0)
            } else if (!params.isStartAnim && params.isFinishAnim) {
                transaction.setCustomAnimations(
                        0, 0,
                        R.anim.slide_in_down, R.anim.slide_out_down)
            }

            // After recreation, the fragment manager restores the fragment itself, so only
            // requestCode and params are kept here.
            if (savedInstanceState == null)
                transaction.add(android.R.id.content, ParentalGateFragment(), FRAGMENT_TAG)
                        .addToBackStack(BACK_STACK_NAME)
                        .commit()
        } else {
            onParentalGateCompleted(true, requestCode)
        }
    }

    /**
     * Check has parental gate fragment showed
     * @return true if fragment showed otherwise false
     */
    private fun hasParentalGateFragment(): Boolean {
        return findFragment() != null
    }

    /**
     * Find fragment by tag
     * @return fragment otherwise null
     */
    private fun findFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
    }

    /**
     * Close parental gate screen
     */
    private fun closeScreen(isCompleted: Boolean) {
        // With no params, the gate was not opened here or was already closed, so nothing happens.
        if (params != null) {
            val fragment = findFragment()
            if (fragment != null) {
                // A fragment that is found but no longer added is ignored, so a repeated
                // completion doesn't fire the callback twice.
                if (!fragment.isAdded) {
                    return
                }
                // The flags only decide whether the gate is popped; the callback below runs either
                // way.
                if (params!!.isCloseScreenForCompleted && isCompleted) {
                    supportFragmentManager.popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                } else if (params!!.isCloseScreenForSkip && !isCompleted) {
                    supportFragmentManager.popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
                // The result is kept until onAnimationEnd delivers it and clears the state.
                if (params!!.isCallbackAfterAnim) {
                    this.isCompleted = isCompleted
                } else {
                    onParentalGateCompleted(isCompleted, requestCode)
                    clearData()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back closes the gate only when its entry is on top of the back stack; this counts as a
        // skip.
        if (hasParentalGateFragmentOnTopBackStack()) {
            closeScreen(false)
        } else {
            super.onBackPressed()
        }
    }

    fun hasParentalGateFragmentOnTopBackStack(): Boolean {
        var isOnTop = false
        if (supportFragmentManager.backStackEntryCount > 0) {
            isOnTop = supportFragmentManager.getBackStackEntryAt(
                    supportFragmentManager.backStackEntryCount - 1).name == BACK_STACK_NAME
        }
        return isOnTop
    }

    /**
     * Clear data for next use
     */
    private fun clearData() {
        // requestCode returns to 0 so a later open starts from a clean state.
        params = null
        isCompleted = null
        requestCode = 0
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Keeping params and requestCode lets closeScreen work for a fragment restored after
        // recreation.
        if (params != null && outState != null) {
            outState.putParcelable(PARAMS_KEY, params)
        }
        if (outState != null) {
            outState.putInt(REQUEST_CODE_KEY, requestCode)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing or non-Settings value yields null, which makes closeScreen do nothing.
            params = savedInstanceState.getParcelable<android.os.Parcelable>(PARAMS_KEY) as? Settings
            // If the key is absent, the current value is kept.
            requestCode = savedInstanceState.getInt(REQUEST_CODE_KEY, requestCode)
        }
    }

    override fun onCompleted(context: Context, isCompleted: Boolean) {
        closeScreen(isCompleted)
    }

    override fun onAnimationStart(animation: Animation?) {
        isParentalGateAnimation = true
    }

    override fun onAnimationEnd(animation: Animation?) {
        isParentalGateAnimation = false
        // Null means no deferred result is waiting, so the end of an open animation reports
        // nothing.
        val isCompleted = this.isCompleted
        if (isCompleted != null) {
            onParentalGateCompleted(isCompleted, requestCode)
            clearData()
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    /**
     * Complete parental gate
     * @param isCompleted true if completed after entering parental gate otherwise false
     * @param requestCode request code for parental gate
     */
    abstract fun onParentalGateCompleted(isCompleted: Boolean, requestCode: Int)

    companion object {

        /**
         * Tag of fragment
         */
        private val FRAGMENT_TAG = "parental_gate_fragment_tag"
        /**
         * Name of back stack
         */
        private val BACK_STACK_NAME = "parental_gate_back_stack"
        /**
         * Request code key
         */
        private val REQUEST_CODE_KEY = "parental_gate_request_code_key"
        /**
         * Params key
         */
        private val PARAMS_KEY = "parental_gate_params_key"
    }
}
