/*
 * Drives the account jobs end to end against the replacement server that AppHost starts: email
 * sign-up, log-in, password reset, the profile, the email, password and details edits, and the
 * settings screen. Each test builds its starting screen with openAuth, openLogIn, openProfile or
 * openEdit. It types into views by id, and then clicks. Every click settles the main looper, so
 * the server's answer has arrived and the screen has changed before the next assertion reads it
 * back through shown, error or text. The expected messages and the demo account's credentials are
 * the replacement server's answers, so the assertions hold only while the server keeps them.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import co.cytero.common.data.ChangeUserDetailsResponse;
import co.cytero.common.data.IDataRepository;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment;
import co.cytero.videoapp.ui.fragment.RequiredResetPasswordFragment;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsFragment;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter;
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment;
import co.cytero.videoapp.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers ToastWithView for every test here, so every Toast.makeText call made by the app goes
 * through it.
 */
@Config(shadows = AccountJobsTest.ToastWithView.class)
public class AccountJobsTest extends AppHost {

    /** The host's text toasts have no view; on the app's target SDK (28) they have the platform's. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Delegating first keeps ShadowToast's record of the toast, which is what lets
            // changePassword read it back with getTextOfLatestToast.
            Toast toast = ShadowToast.makeText(context, text, duration);
            // The TextView carries the platform's message id, so code that calls getView() on the
            // toast, or looks up android.R.id.message in it, gets a view instead of null.
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setBackgroundColor(Color.DKGRAY);
            toast.setView(message);
            return toast;
        }
    }

    private static FragmentActivity openAuth() {
        // Launching the auth activity with no extras shows its sign-up form; launch has already
        // settled, so the fragment is in place.
        return launch(new Intent(RuntimeEnvironment.getApplication(), EmailAuthActivity.class));
    }

    /** Opens the auth screen (sign-up) and follows its log-in link. */
    private static FragmentActivity openLogIn() {
        FragmentActivity a = openAuth();
        TextView link = a.findViewById(R.id.have_an_account);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // The link replaces the fragment through a transaction, which only commits when the looper
        // runs.
        settle();
        return a;
    }

    private static Fragment shown(FragmentActivity a) {
        // The auth flow swaps its steps in this one container, so this returns whichever step is
        // current.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void type(Activity a, int id, String text) {
        // Searching from the window's decor view reaches fields inside the current fragment as
        // well as the activity's own views.
        type(a.getWindow().getDecorView(), id, text);
    }

    /**
     * Setting text does not settle, so typing starts no background work until the following click.
     */
    private static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static void click(View v, int id) {
        // The settle after the click gives any request the click started time to reach the server
        // and come back before the caller asserts.
        v.findViewById(id).performClick();
        settle();
    }

    private static String error(Activity a) {
        // The auth activity shows server refusals in this view, which is shared by its steps.
        return ((TextView) a.findViewById(R.id.error)).getText().toString();
    }

    // Job 4: email sign-up; a taken email is refused with the server's message.
    @Test
    public void emailSignUp() {
        FragmentActivity a = openAuth();
        type(a, R.id.email, "demo@example.com");
        type(a, R.id.password, "secret9");
        type(a, R.id.confirm_password, "secret9");
        click(a, R.id.btn_signup);
        // The demo address already has an account on the server, so sign-up is refused and the
        // activity stays open with no session.
        assertEquals("This email is already registered", error(a));
        assertTrue(!a.isFinishing() && !Session.getInstance().isLoggedIn());

        // Only the email changes; both password fields keep their text from the refused attempt.
        type(a, R.id.email, "new@example.com");
        click(a, R.id.btn_signup);
        // A successful sign-up finishes the auth activity with RESULT_OK, the result that a screen
        // starting it for a result receives.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("new@example.com", Session.getInstance().getEmail());
    }

    // Job 4 from the first screen: sign-up there opens Main on the new user's profile.
    @Test
    public void signUpFromWelcome() {
        Activity welcome = startApp(null);
        // The welcome screen's gate is answered through StartJobsTest's helper before its email
        // button is pressed.
        StartJobsTest.answerGate(welcome, true);
        click(welcome, R.id.login_email);
        // Peeking leaves the intent queued, so next() below still launches it, while the peeked
        // request is kept to hand the result back to the welcome screen.
        Intent request = shadowOf(welcome).peekNextStartedActivityForResult().intent;
        FragmentActivity a = next();
        type(a, R.id.email, "new@example.com");
        type(a, R.id.password, "secret9");
        type(a, R.id.confirm_password, "secret9");
        click(a, R.id.btn_signup);
        // Activities launched separately are not linked, so the auth screen's result is delivered
        // to the welcome screen by hand, as the system would deliver it.
        shadowOf(welcome).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        MainActivity main = next();
        // Main opens its profile asynchronously, so the check polls for up to 20 settles.
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof UserInfoFragment);
    }

    // Job 5: email log-in from the sign-up screen's link; wrong password, expired password, success.
    @Test
    public void emailLogIn() {
        FragmentActivity a = openLogIn();
        // Following the link replaced the sign-up step with the log-in fragment in the same
        // container.
        assertTrue(shown(a) instanceof EmailLoginFragment);

        type(a, R.id.email, "demo@example.com");
        type(a, R.id.password, "wrong1");
        click(a, R.id.btn_login);
        assertEquals("Wrong email or password", error(a));

        // This account's password has expired on the server, so a correct log-in leads to the
        // required-reset step, carrying the email with it.
        type(a, R.id.email, "expired@example.com");
        type(a, R.id.password, "secret1");
        click(a, R.id.btn_login);
        assertTrue(shown(a) instanceof RequiredResetPasswordFragment);
        assertEquals("expired@example.com", text(a.getWindow().getDecorView(), R.id.email));

        // Back pops the reset step and returns to log-in; the password field still holds the
        // password typed above, so only the email is retyped.
        a.onBackPressed();
        settle();
        type(a, R.id.email, "demo@example.com");
        click(a, R.id.btn_login);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing() && Session.getInstance().isLoggedIn());
    }

    // Job 6: password reset from the log-in screen reaches the server; back returns to log-in.
    @Test
    public void passwordReset() {
        FragmentActivity a = openLogIn();
        // The forgot-password link swaps in the reset step, which has its own email field and
        // submit button.
        click(a, R.id.forgot_password);
        type(a, R.id.email, "nobody@example.com");
        click(a, R.id.btn_submit);
        assertEquals("No account uses this email", error(a));

        type(a, R.id.email, "demo@example.com");
        click(a, R.id.btn_submit);
        // The server records each reset it accepted; the refused request for the unknown address
        // is absent, so the list holds exactly one entry.
        assertEquals(Collections.singletonList("demo@example.com"), mServer.passwordResets());
        assertTrue(shown(a) instanceof PasswordRecoveredFragment);
        // The back button of the recovered step returns to the log-in fragment rather than closing
        // the activity.
        click(a, R.id.btn_back);
        assertTrue(shown(a) instanceof EmailLoginFragment);
    }

    /** Starts signed in and opens the profile from the side menu's email. */
    private static View openProfile() {
        // startSignedIn stores the demo credentials, and the splash logs in with them before Main
        // opens.
        FragmentActivity a = startSignedIn(null);
        // Tapping the email shown in the side menu opens the profile.
        a.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView().findViewById(R.id.email).performClick();
        settle();
        // The profile opens in the fragment container, not in fragment_container where the browse
        // screens live.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens an edit dialog from the profile and returns its view. */
    private static View openEdit(View profile, int id) {
        // The edit button shows a dialog fragment; the settle inside click lets it be added and
        // shown.
        click(profile, id);
        FragmentActivity a = (FragmentActivity) profile.getContext();
        // The newest fragment in the manager is taken to be the dialog just opened.
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        // A dialog's views live in its own window, not in the activity's hierarchy, so its decor
        // view is returned for lookups.
        return ((DialogFragment) all.get(all.size() - 1)).getDialog().getWindow().getDecorView();
    }

    // Job 7: the profile shows the signed-in user's details.
    @Test
    public void profile() {
        View p = openProfile();
        assertEquals("demo@example.com", text(p, R.id.email));
        assertEquals("Dana Moss", text(p, R.id.name));
        assertEquals("Female", text(p, R.id.gender));
        // The birth date is shown in the short month/day/year form.
        assertEquals("1/15/90", text(p, R.id.date_of_birthday));
    }

    // Job 8: change email; a wrong password shows the server's message, then the profile shows the new one.
    @Test
    public void changeEmail() {
        View p = openProfile();
        View d = openEdit(p, R.id.edit_email);
        assertEquals("demo@example.com", text(d, R.id.tv_current_email));
        type(d, R.id.et_email, "dana@example.com");
        type(d, R.id.et_retype_email, "dana@example.com");
        type(d, R.id.et_password, "wrong1");
        click(d, R.id.btn_save);
        // A refused change shows the server's message in the dialog's own error view and leaves
        // the dialog open for another try.
        assertEquals("The password is wrong", text(d, R.id.tv_error));
        type(d, R.id.et_password, "secret1");
        click(d, R.id.btn_save);
        // The profile view held from before the edit is updated in place, and the session stores
        // the new email too.
        assertEquals("dana@example.com", text(p, R.id.email));
        assertEquals("dana@example.com", Session.getInstance().getEmail());
    }

    // Job 9: change password; a wrong current one is refused, then the new one is kept.
    @Test
    public void changePassword() {
        View d = openEdit(openProfile(), R.id.edit_password);
        type(d, R.id.tv_current, "wrong1");
        type(d, R.id.tv_new_password, "secret2");
        type(d, R.id.tv_confirm_password, "secret2");
        click(d, R.id.btn_save);
        assertEquals("The current password is wrong", text(d, R.id.tv_error));
        // All three fields are retyped, not only the current password.
        type(d, R.id.tv_current, "secret1");
        type(d, R.id.tv_new_password, "secret2");
        type(d, R.id.tv_confirm_password, "secret2");
        click(d, R.id.btn_save);
        // After the server accepts, the session keeps the new password.
        assertEquals("secret2", Session.getInstance().getPassword());
        // The confirmation toast is recorded because ToastWithView delegates to ShadowToast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.change_password_successfully_changed),
                ShadowToast.getTextOfLatestToast());
    }

    // Job 10: edit details; name and gender saved show on the profile.
    @Test
    public void editDetails() {
        View p = openProfile();
        View d = openEdit(p, R.id.edit_details);
        assertEquals("Dana", text(d, R.id.et_first_name));
        type(d, R.id.et_first_name, "Dina");
        ((Spinner) d.findViewById(R.id.spinner_gender)).setSelection(1);
        click(d, R.id.btn_save);
        assertEquals("Dina Moss", text(p, R.id.name));
        assertEquals("Male", text(p, R.id.gender));
    }

    // Job 10: a save the server refuses, by a false success or a gateway page, ends loading and shows "Failed".
    @Test
    public void editDetailsRefused() {
        View p = openProfile();
        View d = openEdit(p, R.id.edit_details);
        FragmentActivity a = (FragmentActivity) p.getContext();
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        // The edit-details dialog is the newest fragment; its presenter holds the repository that
        // this test replaces.
        EditDetailsPresenter presenter = (EditDetailsPresenter) ((EditDetailsFragment) all.get(all.size() - 1)).getPresenter();
        // The real repository is kept, so every call except the one under test still reaches the
        // server.
        IDataRepository repository = presenter.mDataRepository;
        // A one-element array lets the lambda below read an answer that the test swaps later,
        // which a plain local variable could not do.
        Object[] answer = {Single.just(new ChangeUserDetailsResponse(false))};
        // The dynamic proxy answers changeUserDetails with answer[0] and passes every other
        // method, with its arguments, to the real repository.
        presenter.mDataRepository = (IDataRepository) Proxy.newProxyInstance(IDataRepository.class.getClassLoader(),
                new Class<?>[]{IDataRepository.class}, (proxy, method, args) ->
                        method.getName().equals("changeUserDetails") ? answer[0] : method.invoke(repository, args));
        // First case: the server reports success as false, so saving must end loading and show the
        // failure.
        click(d, R.id.btn_save);
        assertEquals(View.GONE, d.findViewById(R.id.progress).getVisibility());
        assertEquals("Failed", text(d, R.id.tv_error));

        // Second case: the call fails with HTTP 502 and an HTML body instead of JSON; the dialog
        // must end loading and show the same failure.
        answer[0] = Single.error(new HttpException(Response.error(502,
                ResponseBody.create(MediaType.parse("text/html"), "<html><body>Bad Gateway</body></html>"))));
        click(d, R.id.btn_save);
        assertEquals(View.GONE, d.findViewById(R.id.progress).getVisibility());
        assertEquals("Failed", text(d, R.id.tv_error));
    }

    // Job 11: settings from the side menu: push switch, default quality, feedback/terms/privacy links.
    @Test
    public void settings() {
        FragmentActivity main = startSignedIn(null);
        // The settings button in the side menu starts SettingsActivity, which next() then
        // launches.
        click(main.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView(), R.id.btn_settings);
        FragmentActivity a = next();
        assertTrue(a instanceof SettingsActivity);
        assertEquals("Logged in as demo@example.com", text(a.getWindow().getDecorView(), R.id.logged_in_as));

        CompoundButton push = a.findViewById(R.id.allow_pushed_notifications);
        // The push switch starts visible, enabled and off, and one click turns notifications on in
        // AppSettings.
        assertTrue(push.isShown() && push.isEnabled() && !push.isChecked());
        push.performClick();
        assertTrue(AppSettings.isNotificationsEnabled());

        click(a, R.id.quality);
        // The quality sheet is a child fragment of the settings fragment, so it is looked up in
        // that fragment's child manager.
        List<Fragment> sheets = a.getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container)
                .getChildFragmentManager().getFragments();
        RecyclerView list = sheets.get(0).getView().findViewById(R.id.qualityRecycler);
        // The row at index 2 is the one the next assertion expects to read as 720p.
        list.getChildAt(2).performClick();
        settle();
        assertEquals("Default video quality: 720p", text(a.getWindow().getDecorView(), R.id.quality));

        // The shadow's queue of started activities is read in click order, one intent per link.
        ShadowActivity shadow = shadowOf(a);
        click(a, R.id.terms_of_use);
        assertEquals(a.getString(R.string.terms_url), shadow.getNextStartedActivity().getDataString());
        click(a, R.id.privacy);
        assertEquals(a.getString(R.string.privacy_url), shadow.getNextStartedActivity().getDataString());
        click(a, R.id.feedback);
        // The feedback link starts an intent that carries the mail intent in EXTRA_INTENT, as a
        // chooser does, so the mailto address is read from that inner intent.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.feedback_mailto), mail.getDataString());
    }
}
