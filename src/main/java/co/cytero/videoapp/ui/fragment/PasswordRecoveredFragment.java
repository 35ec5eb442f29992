/*
 * Shows the screen that follows a password reset request. The back button returns to the "login"
 * entry on the back stack, and becoming visible records a reset-password-requested screen view in
 * analytics.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.Screen;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.base.BaseFragment;

public class PasswordRecoveredFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recover_password, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @OnClick(R.id.btn_back)
    protected void onBackPressed(){
    // Flags 0 pops every entry above the one named "login" but keeps that entry itself, so the
    // login screen is shown again.
    getActivity().getSupportFragmentManager().popBackStack("login", 0);

}

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Only the change to visible is logged; hiding sends nothing.
        if (visible){
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.RESET_PASSWORD_REQUESTED));
        }
    }
}
