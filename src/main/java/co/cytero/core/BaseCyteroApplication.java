/*
 * An Application subclass that sets up process-wide services once at start and exposes them.
 * onCreate records the static instance, starts Crashlytics only in non-debuggable builds, installs
 * an accept-all cookie manager as the default handler, ties DPLog to the debug flag and builds the
 * Room database. Activities report their visibility through the static resumed and paused calls,
 * which flip one shared flag.
 */
package co.cytero.core;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;

import co.cytero.core.db.CyteroDatabase;
import co.cytero.core.util.AppUtil;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.RemoteLog;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class BaseCyteroApplication extends Application{

	private static BaseCyteroApplication mBaseInstance;
	private static boolean activityVisible;

	private CookieManager cookieManager;
    CyteroDatabase mDb;

	public static BaseCyteroApplication getBaseInstance() {
		return mBaseInstance;
	}

    public static BaseCyteroApplication get(Context context) {
        return (BaseCyteroApplication) context.getApplicationContext();
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		
        // This is set first so that getBaseInstance already works for anything the rest of
        // onCreate calls.
        mBaseInstance = this;

        Boolean isDebug = AppUtil.isDebuggable(this);

        if (!isDebug) {
			Fabric.with(this, new Crashlytics());
        }
        
        RemoteLog.logMessage("Fabric initialized");

        cookieManager = new CookieManager();
        // The manager becomes the default CookieHandler before its policy is set to accept all;
        // getCookieManager and hasCookies read this same object.
        CookieHandler.setDefault(cookieManager);
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        DPLog.setEnabled(isDebug);

        // Builds the database named cytero_cache; getDb returns null until this line has run.
        mDb = Room.databaseBuilder(getApplicationContext(),
                CyteroDatabase.class, "cytero_cache").build();
	}

    public CyteroDatabase getDb() {
        return mDb;
    }

    public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
	
	public CookieManager getCookieManager() {
		return cookieManager;
	}
	
	/**
	 * Returns true when the store holds at least one cookie; cookieManager is still null before
	 * onCreate.
	 */
	public boolean hasCookies() {
		return (cookieManager.getCookieStore().getCookies().size() > 0);
	}

}
