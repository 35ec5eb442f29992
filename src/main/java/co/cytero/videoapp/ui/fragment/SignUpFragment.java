/*
 * Runs the email sign-up screen. The fragment reads an optional message resource from its
 * arguments and shows or hides it, then builds a tappable link in the "have an account" text. The
 * sign-up button stays enabled only while email, password and confirmation are all non-empty. A
 * click checks that the two passwords match and that the email is valid, then calls the injected
 * repository's signUp; the result is observed on the main thread and passed to the base class's
 * success or failure handlers. Injection happens in onCreate, so the repository is set before
 * onActivityCreated wires up any event that could use it.
 */
package co.cytero.videoapp.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Annotation;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.Screen;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.util.LinkSpan;
import co.cytero.videoapp.ui.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class SignUpFragment extends BaseAuthFragment {

    /**
     * Holds a string resource id; 0 means no message is shown.
     */
    private static final String ARG_ADDITIONAL_MESSAGE = "additional_message";

    @Inject
    public IDataRepository mDataRepository;

    protected TextView mAdditionalMessageView;
    protected EditText mConfirmPasswordView;
    protected TextView mHaveAnAccountView;
    protected Button mSignupButton;

    /**
     * Passwords are compared before the email is checked, so when both checks fail the mismatch
     * error is the one shown, and only one error appears per click.
     */
    private View.OnClickListener mSignupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            final String email = getEmail();
            final String password = getPassword();
            if (!password.equals(getPasswordConfirmation())) {
                showError(R.string.error_passwords_not_match);
                return;
            }
            if (!isEmailValid(getEmail())) {
                showError(R.string.error_invalid_email);
                return;
            }
            signup(email, password);
        }
    };

    /**
     * Any edit in any of the three fields re-evaluates the button; only onTextChanged needs to
     * act.
     */
    private TextWatcher mTextViewWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateSignupButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_email_signup;
    }

    /**
     * Pass 0 for no message; a nonzero id must name a string resource, since onActivityCreated
     * hands it to setText.
     */
    public static SignUpFragment newInstance(int additionalMessageResId) {
        Bundle args = new Bundle();
        args.putInt(ARG_ADDITIONAL_MESSAGE, additionalMessageResId);
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments the message view keeps whatever visibility the layout gave it.
        if (args != null) {
            final int additionalMessageResId = args.getInt(ARG_ADDITIONAL_MESSAGE, 0);
            if (additionalMessageResId == 0) {
                mAdditionalMessageView.setVisibility(View.GONE);
            } else {
                mAdditionalMessageView.setText(additionalMessageResId);
                mAdditionalMessageView.setVisibility(View.VISIBLE);
            }
        }
        setupHaveAnAccountView();
        setupEvents();
    }

    private String getPasswordConfirmation() {
        return ViewUtil.getText(mConfirmPasswordView);
    }

    /**
     * Example: email and password filled but confirmation empty gives false, so the button stays
     * disabled until the third field has text; TextUtils.isEmpty treats null as empty too.
     */
    private void updateSignupButtonEnabled() {
        boolean enabled = !TextUtils.isEmpty(getEmail()) && !TextUtils.isEmpty(getPassword())
                && !TextUtils.isEmpty(getPasswordConfirmation());
        mSignupButton.setEnabled(enabled);
    }

    private void setupEvents() {
        mEmailView.addTextChangedListener(mTextViewWatcher);
        mPasswordView.addTextChangedListener(mTextViewWatcher);
        mConfirmPasswordView.addTextChangedListener(mTextViewWatcher);
        mSignupButton.setOnClickListener(mSignupClickListener);
    }

    private void setupHaveAnAccountView() {
        // The cast requires the string resource to carry markup such as annotation tags; a plain
        // string resource comes back as a String and the cast would fail.
        SpannedString alreadyHaveAccountSpanned = (SpannedString) getText(R.string.have_an_account);
        // The mutable copy receives the link spans, while the original is read for annotation
        // positions.
        SpannableString spannableString = new SpannableString(alreadyHaveAccountSpanned);
        Annotation[] annotations = alreadyHaveAccountSpanned
                .getSpans(0, alreadyHaveAccountSpanned.length(), Annotation.class);
        // Only an annotation with key "action" and value "logIn" becomes a link; any other key or
        // value stays plain text.
        for (Annotation annotation : annotations) {
            if (annotation.getKey().equals("action")) {
                switch (annotation.getValue()) {
                    case "logIn":
                        // The link spans exactly the annotated range, and the exclusive flags keep
                        // it from growing when text is inserted at either edge.
                        spannableString.setSpan(new LinkSpan(ContextCompat.getColor(getContext(), R.color.accent1)) {
                            @Override
                            public void onClick(View view) {
                                // mCallbacks may be unset, in which case the tap does nothing.
                                if (mCallbacks != null) {
                                    mCallbacks.onLoginRequested();
                                }
                            }
                        }, alreadyHaveAccountSpanned.getSpanStart(annotation),
                                alreadyHaveAccountSpanned.getSpanEnd(annotation),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        }
        // LinkMovementMethod is what routes taps to the clickable span; the transparent highlight
        // hides the selection flash on tap.
        mHaveAnAccountView.setMovementMethod(LinkMovementMethod.getInstance());
        mHaveAnAccountView.setText(spannableString, TextView.BufferType.SPANNABLE);
        mHaveAnAccountView.setHighlightColor(Color.TRANSPARENT);
    }

    private void signup(final String email, final String password) {
        // onRequestStarted runs before subscribing, and the result is delivered on the main thread
        // so both handlers can update views.
        onRequestStarted();
        disposeOnDetach(mDataRepository.signUp(email, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onRequestSuccess(response, true) , this::onRequestFailure));
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Reports the sign-up screen to analytics each time the fragment becomes visible.
        if (visible) {
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.SIGN_UP));
        }
    }
}
