/*
 * Holds per-session state through a static instance: the ad tracking values and the current user,
 * kept in a BehaviorSubject. A null user is stored as a private anonymous marker, so the subject
 * keeps a value after the first set. getUserInfo maps that marker back to null, and
 * onUserInfoChanged hides it from subscribers.
 */
package co.cytero.core;

import co.cytero.core.api.model.User;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class BaseSession {

    private static BaseSession mBaseInstance;

    private boolean mLimitAdTracking;
    private String mGAID;
    private static final AnonymousUser ANONYMOUS_USER = new AnonymousUser();
    private BehaviorSubject<User> mUserSubject = BehaviorSubject.create();

    protected BaseSession() {
        // Each new subclass instance replaces the static one.
        mBaseInstance = this;
    }

    public static BaseSession getBaseInstance() {
        return mBaseInstance;
    }

    public boolean isLimitAdTracking() {
        return mLimitAdTracking;
    }

    public void setLimitAdTracking(boolean limitAdTracking) {
        mLimitAdTracking = limitAdTracking;
    }

    public String getGAID() {
        return mGAID;
    }

    public void setGAID(String gaid) {
        mGAID = gaid;
    }

    public abstract void clearSession();

    public void setUserInfo(User user) {
        mUserSubject.onNext(user == null ? ANONYMOUS_USER : user);
    }

    public User getUserInfo() {
        User value = mUserSubject.getValue();
        return value == ANONYMOUS_USER ? null : value;
    }

    public Observable<User> onUserInfoChanged() {
        return mUserSubject.filter(user -> user != ANONYMOUS_USER);
    }

    private static final class AnonymousUser extends User {}
}
