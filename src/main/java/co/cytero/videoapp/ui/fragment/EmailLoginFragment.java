/*
 * Email and password login screen. Typing in either field enables the login button only while both
 * are non-empty. A click starts the request, calls the repository's login and handles the response
 * on the main thread. An expired password is routed to the reset flow, any other response goes to
 * onRequestSuccess, and errors go to onRequestFailure. The repository is injected in onCreate,
 * before any click can use it.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.Screen;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class EmailLoginFragment extends BaseAuthFragment {

    protected Button mLoginButton;

    @Inject public IDataRepository mDataRepository;

    private TextWatcher mTextViewWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills mDataRepository; onLoginClick depends on this having run.
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView in the fragment lifecycle, so the field views are in place when
        // the watcher is attached.
        setupEvents();
    }

    protected void onLoginClick() {
        // Hides the keyboard and the previous error and notifies the host before the network call.
        onRequestStarted();

        String email = getEmail();
        String password = getPassword();

        disposeOnDetach(mDataRepository.login(email, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginResponse -> {
                            // Putting the constant first also handles a null response code, which
                            // falls to the success branch.
                            if ("pwdExpired".equals(loginResponse.getCode())) {
                                onRequestRequiredPasswordReset(loginResponse.getMessage());
                            } else {
                                onRequestSuccess(loginResponse, false);
                            }
                        }, this::onRequestFailure));
    }

    private void onRequestRequiredPasswordReset(String message) {
        if (mRequestCallbacks != null) {
            // The request counts as finished even though login did not complete. The server's
            // message is passed on to onRequiredResetPasswordRequested.
            mRequestCallbacks.onRequestFinished();
        }
        if (mCallbacks != null) {
            mCallbacks.onRequiredResetPasswordRequested(message);
        }
    }

    protected void onForgotPassword() {
        if (mCallbacks != null) {
            mCallbacks.onResetPasswordRequested();
        }
    }

    private void setupEvents() {
        mEmailView.addTextChangedListener(mTextViewWatcher);
        mPasswordView.addTextChangedListener(mTextViewWatcher);
    }

    private void updateLoginButtonEnabled() {
        boolean enabled = !TextUtils.isEmpty(getEmail()) && !TextUtils.isEmpty(getPassword());
        mLoginButton.setEnabled(enabled);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.LOG_IN));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_email_login;
    }
}
