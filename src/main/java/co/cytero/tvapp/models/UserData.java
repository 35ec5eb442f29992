/*
 * Holds one process-wide signed-in user: a successful auth check response writes it, and screens
 * read it through the shared instance.
 */
package co.cytero.tvapp.models;

import android.content.Context;

import co.cytero.core.api.model.User;
import co.cytero.tvapp.api.CheckSecondScreenResponse;

/**
 * The user signed in on the TV with a code. Kept in memory only, like the session cookie it goes
 * with.
 */
public class UserData {
    private static final UserData sInstance = new UserData();

    /**
     * Volatile, so a user written on one thread is seen at once by readers on others; null means
     * signed out.
     */
    private volatile User mUser;

    public static UserData getInstance(Context context) {
        return sInstance;
    }

    /**
     * A successful check signs its user in; null (no answer yet, or an error) keeps the current
     * state.
     */
    public static void onAuthCheckResponse(CheckSecondScreenResponse response) {
        // A success that carries no user is ignored as well.
        if (response != null && response.isSuccess() && response.getUser() != null) {
            sInstance.mUser = response.getUser();
        }
    }

    public boolean isLoggedIn() {
        return mUser != null;
    }

    public User getUser() {
        return mUser;
    }

    public void clear() {
        mUser = null;
    }
}
