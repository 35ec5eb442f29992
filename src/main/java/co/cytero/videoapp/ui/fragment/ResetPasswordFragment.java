/*
 * Collects an email address, enables the submit button only while the base class's email check
 * accepts it, and on submit sends a reset-password request through the injected data repository.
 * Results come back on the main thread: a success response ends the request and notifies the
 * hosting activity, while a failed one shows the server message and only ends the request. The
 * hosting activity must implement Callbacks, because it is cast on activity creation; the
 * reference is dropped on detach.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.Screen;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.core.api.model.response.ResetPasswordResponse;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class ResetPasswordFragment extends BaseInputFragment {

    public static interface Callbacks {
        void onResetPasswordEmailSent();
    }

    @Inject
    public IDataRepository mDataRepository;

    protected EditText mEmailView;
    protected Button mSubmitButton;

    private Callbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens in onCreate, before onSubmit can use mDataRepository.
        CyteroApplication application = CyteroApplication.getInstance();
        application.getAppComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if the activity does not implement Callbacks; the
        // text listener is attached right after.
        mCallbacks = (Callbacks) getActivity();
        setupEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_reset_password;
    }

    @Override
    protected EditText getFirstEditText() {
        return mEmailView;
    }

    protected void onSubmit() {
        // onRequestStarted runs before the request is made; failures go to the inherited
        // onRequestFailure, and the subscription is registered with disposeOnDetach.
        onRequestStarted();
        String email = getEmail();
        disposeOnDetach(mDataRepository.resetPassword(email).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onRequestSuccess,
                        this::onRequestFailure
                ));
    }

    private void onRequestSuccess(ResetPasswordResponse response) {
        // Both branches end the request through mRequestCallbacks; only success also calls the
        // activity callback, and a failure shows the response message first.
        if (response.isSuccess()) {
            if (mRequestCallbacks != null) {
                mRequestCallbacks.onRequestFinished();
            }
            if (mCallbacks != null) {
                mCallbacks.onResetPasswordEmailSent();
            }
        } else {
            showError(response.getMessage());
            if (mRequestCallbacks != null) {
                mRequestCallbacks.onRequestFinished();
            }
        }
    }

    private String getEmail() {
        return ViewUtil.getText(mEmailView);
    }

    private void updateSubmitButtonEnabled() {
        String email = getEmail();
        // Enabled only for non-empty text that isEmailValid accepts; empty text disables the
        // button without calling the validator.
        boolean valid = !TextUtils.isEmpty(email) && isEmailValid(email);
        mSubmitButton.setEnabled(valid);
    }

    private void setupEvents() {
        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Validation runs on every character change, so the button state follows the field
                // as the user types.
                updateSubmitButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The screen is reported to analytics each time the fragment becomes visible, and not when
        // it is hidden.
        if (visible) {
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.FORGOT_PASSWORD));
        }
    }
}
