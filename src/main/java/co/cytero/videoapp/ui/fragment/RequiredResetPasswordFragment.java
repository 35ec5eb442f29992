/*
 * Passes the email through fragment arguments, so it survives recreation, and swaps in its own
 * layout through getLayoutResId.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;

import co.cytero.videoapp.R;

/**
 * The reset forced by an expired password: ResetPasswordFragment with the user's email filled in
 * and a layout that says why.
 */
public class RequiredResetPasswordFragment extends ResetPasswordFragment {
    /**
     * Bundle key written by newInstance and read in onActivityCreated.
     */
    private static final String ARG_USER_EMAIL = "user_email";

    public static RequiredResetPasswordFragment newInstance(String userEmail) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, userEmail);
        RequiredResetPasswordFragment fragment = new RequiredResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on first creation, so text restored after recreation is not replaced by the
        // argument.
        if (savedInstanceState == null) {
            mEmailView.setText(getArguments().getString(ARG_USER_EMAIL));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_required_reset_password;
    }
}
