/*
 * Base for form screens with text fields, an error label and a back button. The keyboard is shown
 * for the first field on resume and hidden on pause. A request begins with onRequestStarted, which
 * hides the keyboard and the old error and tells the host activity. It can end in
 * onRequestFailure, which logs, shows a mapped error message and tells the host the request
 * finished.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.ui.base.BaseFragment;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.ActivityUtil;

import java.util.regex.Pattern;

public abstract class BaseInputFragment extends BaseFragment {

    public interface RequestCallbacks {
        void onRequestStarted();
        void onRequestFinished();
    }

    protected TextView mErrorView;

    protected RequestCallbacks mRequestCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement RequestCallbacks. The
        // field is set to null on detach, hence the null checks before each callback.
        mRequestCallbacks = (RequestCallbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRequestCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtil.showSoftKeyboardNow(getActivity(), getFirstEditText());
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    protected void onBackButtonClick() {
        ActivityUtil.goBack(getActivity());
    }

    protected void onRequestStarted() {
        hideKeyboard();
        // INVISIBLE rather than GONE keeps the label's space in the layout, so nothing shifts when
        // an error appears.
        mErrorView.setVisibility(View.INVISIBLE);
        if (mRequestCallbacks != null) {
            mRequestCallbacks.onRequestStarted();
        }
    }

    protected void hideKeyboard() {
        ActivityUtil.hideSoftKeyboard(getActivity(), getFirstEditText());
    }

    protected boolean isEmailValid(String email) {
        Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
        return !TextUtils.isEmpty(email) && emailPattern.matcher(email).matches();
    }

    protected void showError(int errorStringRid) {
        showError(getString(errorStringRid));
    }

    protected void showError(String errorText) {
        mErrorView.setText(errorText);
        mErrorView.setVisibility(View.VISIBLE);
    }

    protected void onRequestFailure(Throwable throwable) {
        DPLog.e(throwable);
        showError(AlertHelper.getErrorResId(throwable));
        if(mRequestCallbacks != null) {
            mRequestCallbacks.onRequestFinished();
        }
    }

    protected abstract int getLayoutResId();

    protected abstract EditText getFirstEditText();

    @Override
    protected View getLoadingProgressView() {
        return null;
    }
}
