/*
 * Shared base for sign-in style screens that have an email field and a password field. The host
 * activity is taken as the Callbacks receiver once it is created and released on detach.
 * onRequestSuccess turns a login response into either onAuthorized or an error message, and in
 * both cases tells any request listener that the request has finished.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.widget.EditText;

import co.cytero.core.api.model.response.LoginResponse;
import co.cytero.videoapp.ui.util.ViewUtil;

public abstract class BaseAuthFragment extends BaseInputFragment {
    public interface Callbacks {
        void onAuthorized(boolean newUser);
        void onResetPasswordRequested();
        void onRequiredResetPasswordRequested(final String username);
        void onLoginRequested();
    }

    protected Callbacks mCallbacks;

    protected EditText mEmailView;
    protected EditText mPasswordView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casts the host activity, so a host that does not implement Callbacks fails here with a
        // ClassCastException.
        mCallbacks = (Callbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onRequestSuccess checks for null, so a response that arrives later is
        // not sent to the old activity.
        mCallbacks = null;
    }

    @Override
    protected EditText getFirstEditText() {
        // Returns the email field as the first field for the base input class.
        return mEmailView;
    }

    protected String getEmail() {
        return ViewUtil.getText(mEmailView);
    }

    protected String getPassword() {
        return ViewUtil.getText(mPasswordView);
    }

    protected void onRequestSuccess(final LoginResponse response, boolean newUser) {
        // Both branches notify mRequestCallbacks, but only a successful response reaches
        // onAuthorized, passing newUser through unchanged.
        if(response.isSuccess()) {
            if(mRequestCallbacks != null) {
                mRequestCallbacks.onRequestFinished();
            }
            if(mCallbacks != null) {
                mCallbacks.onAuthorized(newUser);
            }
        } else {
            // The message from the response is shown as it is.
            final String error = response.getMessage();
            showError(error);
            if(mRequestCallbacks != null) {
                mRequestCallbacks.onRequestFinished();
            }
        }
    }
}
