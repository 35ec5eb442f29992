/*
 * Keeps session values in memory and mirrors them into private SharedPreferences through
 * DPStorage. The constructor loads the GAID, the ad-tracking flag and the JSON-encoded user and
 * client info, and the overridden setters write each change through to storage, so the values
 * survive restarts. createInstance must run first; until then getInstance returns null. Login
 * credentials, the tutorial and rating flags, and the generated device and segment ids live only
 * in storage and are read from it on every call.
 */
package co.cytero.videoapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import co.cytero.common.user.UserSessionState;
import co.cytero.common.user.UserState;
import co.cytero.core.BaseSession;
import co.cytero.core.api.model.ClientInfo;
import co.cytero.core.api.model.User;
import co.cytero.core.util.CyteroIdsGenerator;
import co.cytero.videoapp.CyteroApplication;

import com.google.gson.Gson;

import java.util.UUID;

public class Session extends BaseSession {

    /**
     * These key strings name data already stored on the device, so renaming one loses what was
     * saved under it.
     */
    private static final String KEY_GAID = "GAID";
    private static final String KEY_LIMIT_AD_TRACKING = "LIMIT_AD_TRACKING";
    private static final String KEY_USER_INFO = "USER_INFO";

    private static final String KEY_SEGMENT_USER_ID = "SEGMENT_USER_ID";
    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    private static final String KEY_CLIENT_INFO = "CLIENT_INFO";

    private ClientInfo mClientInfo;

    private static Session mInstance;

    private DPStorage mStorage;

    private Session(Context context) {
        /*
         * Reading stored session properties into memory
         */
        SharedPreferences sharedPreferences = context.getSharedPreferences("cytero_prefs", Context.MODE_PRIVATE);
        // mStorage must be assigned first, because each setter called next writes to it.
        mStorage = new DPStorage(sharedPreferences);
        // Because the setters persist what they set, loading also writes each value straight back
        // to storage.
        setGAID(mStorage.getString(KEY_GAID));
        setLimitAdTracking(mStorage.getBoolean(KEY_LIMIT_AD_TRACKING));

        Gson gson = new Gson();
        String userInfoString = mStorage.getString(KEY_USER_INFO);
        // When the JSON is absent, the user is left as the base class holds it.
        if (userInfoString != null) setUserInfo(gson.fromJson(userInfoString, User.class));

        String clientInfoString = mStorage.getString(KEY_CLIENT_INFO);
        if (clientInfoString != null) setClientInfo(gson.fromJson(clientInfoString, ClientInfo.class));
    }

    @Override
    public void setGAID(String GAID) {
        super.setGAID(GAID);
        // Stores getGAID() rather than the argument, so storage matches whatever the base class
        // kept.
        mStorage.putString(KEY_GAID, getGAID());
    }

    @Override
    public void setLimitAdTracking(boolean enabled) {
        super.setLimitAdTracking(enabled);
        mStorage.putBoolean(KEY_LIMIT_AD_TRACKING, isLimitAdTracking());
    }

    @Override
    public void setUserInfo(User user) {
        super.setUserInfo(user);
        // A null user is stored as null; any other user is stored as Gson JSON, which the
        // constructor parses back.
        mStorage.putString(KEY_USER_INFO, user != null ? new Gson().toJson(user) : null);
    }

    public String getDefaultSegmentUserId() {
        // The first call generates and stores an id, and later calls return the stored one, so the
        // id stays stable. The id is read back after writing, so the returned value is what
        // storage holds.
        String id = mStorage.getString(KEY_SEGMENT_USER_ID, null);
        if (id == null) {
            id = CyteroIdsGenerator.randomSegmentId();
            mStorage.putString(KEY_SEGMENT_USER_ID, id);
            id = mStorage.getString(KEY_SEGMENT_USER_ID, null);
        }
        return id;
    }

    public String getDeviceId() {
        // Same create-once pattern as the segment id, using a random UUID string.
        String id = mStorage.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mStorage.putString(KEY_DEVICE_ID, id);
            id = mStorage.getString(KEY_DEVICE_ID, null);
        }
        return id;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        mClientInfo = clientInfo;
        mStorage.putString(KEY_CLIENT_INFO, clientInfo != null ? new Gson().toJson(clientInfo) : null);
    }

    public static void createInstance(Context context) {
        mInstance = new Session(context);
    }

    public static Session getInstance() {
        return mInstance;
    }

    public void saveAuthorization(String email, String password) {
        mStorage.putString(Keys.EMAIL, email);
        mStorage.putString(Keys.PASSWORD, password);
        // Saving credentials also clears the tutorial flag, so isTutorialLearned returns false
        // again after a login.
        mStorage.remove(Keys.TUTORIAL_LEARNED);
    }

    public void saveNewEmail(String newEmail) {
        mStorage.putString(Keys.EMAIL, newEmail);
        // Re-saving through setUserInfo keeps the stored user JSON in step with the new email.
        User userInfo = getUserInfo();
        if (userInfo != null) {
            userInfo.setEmail(newEmail);
            setUserInfo(userInfo);
        }
    }

    public void saveNewPassword(String newPassword) {
        mStorage.putString(Keys.PASSWORD, newPassword);
    }

    public ClientInfo getClientInfo() {
        return mClientInfo;
    }

    public String getUserId() {
        User user = getUserInfo();
        return user != null ? user.getId() : null;
    }
    
    public String getEmail() {
        return mStorage.getString(Keys.EMAIL);
    }

    public String getPassword() {
        return mStorage.getString(Keys.PASSWORD);
    }

    public boolean isLoggedIn() {
        // Login state depends only on an email key being present in storage, not on user info.
        return mStorage.contains(Keys.EMAIL);
    }

    public boolean isTutorialLearned() {
        return mStorage.getBoolean(Keys.TUTORIAL_LEARNED, false);
    }

    public void setTutorialLearned() {
        mStorage.putBoolean(Keys.TUTORIAL_LEARNED, true);
    }

    public boolean shouldShowRate() {
        return !mStorage.getBoolean(Keys.RATE_DONT_SHOW_AGAIN, false);
    }

    public void setDontShowRateAgain() {
        mStorage.putBoolean(Keys.RATE_DONT_SHOW_AGAIN, true);
    }

    /**
     * Marks the user as logged out, empties the cookie store, drops the user info and removes the
     * stored login keys and the tutorial flag. The device id, segment id, client info, GAID and
     * rating flag are kept.
     */
    @Override
    public void clearSession() {
        // Clear user state
        UserSessionState.setUserState(UserState.LoggedOut);

        // Delete all the cookies
        CyteroApplication.getInstance().getCookieManager().getCookieStore()
                .removeAll();

        setUserInfo(null);
        mStorage.remove(Keys.EMAIL, Keys.PASSWORD, Keys.PASSWORD, Keys.TUTORIAL_LEARNED);
    }

    /**
     * Keys for values kept only in storage, with no in-memory copy.
     */
    private class Keys {
        static final String EMAIL = "email";
        static final String PASSWORD = "password";
        static final String TUTORIAL_LEARNED = "tutorial_learned";
        static final String RATE_DONT_SHOW_AGAIN = "rate_dont_show_again";
    }
}
