package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.ProcessUtils;

import java.util.HashMap;

/**
 * This controller manages default {@link Session}: saves, caches
 * and returns on demand. For more info about session saving see
 * {@link #setDefaultSession(Session)}
 *
 * @see Session
 */
public class SessionController {
    private static final String LOG_TAG = "SessionController";

    private static final String SHARED_PREFERENCES_SESSION_NAME = "Session";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static volatile Session sDefaultSession;
    /**
     * Once true, getDefaultSession returns the cached value without reading preferences.
     * setDefaultSession also sets it, so a set before the first get means the stored values are
     * never loaded.
     */
    private static volatile boolean sDefaultSessionInitialLoadCompleted;

    private static final LooperAwareObservable<Session> sDefaultSessionChangeObservable = new LooperAwareObservable<>();

    private static final Object monitor = "";

    static {
        // Registered during class initialization, so every session change from then on reaches
        // this observer.
        addDefaultSessionChangeObserver(SessionUserIdSynchronizer.SESSION_OBSERVER);
    }

    // Returns a placeholder session if the Flutter secure storage token can be read
    private static Session importFlutterSession() {
        Context context = AppContextProvider.getContext();
        FlutterSecureStorageMigration migration = new FlutterSecureStorageMigration(context);
        migration.options = new HashMap<>();

        try {
            migration.read("token2");
            return new Session("Fake", "Fake");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the default {@link Session}, loading it from shared preferences on first call.
     *
     * @return default session or {@code null} if none is stored or not in the main process
     * @see Session
     */
    public static Session getDefaultSession() {
        synchronized (monitor) {
            // Fast path: after the first load or set, the cached session is returned, even if it
            // is null.
            if (sDefaultSessionInitialLoadCompleted) {
                return sDefaultSession;
            }

            Context context = AppContextProvider.getContext();
            // The load flag is not set here, so every call from another process repeats this check
            // and returns null.
            if (!ProcessUtils.isMainProcess(context)) {
                // Stored session is only read in the main process
                return null;
            }

            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(SHARED_PREFERENCES_SESSION_NAME, Context.MODE_PRIVATE);

            String userId = sharedPreferences.getString(KEY_USER_ID, null);
            String accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);

            // A session is built only when both keys are stored. A lone user id or token counts as
            // no session.
            if (userId != null && accessToken != null) {
                sDefaultSession = new Session(userId, accessToken);
            }

            if (sDefaultSession == null) {
                importFlutterSession();
            }

            sDefaultSessionInitialLoadCompleted = true;
        }

        // The field is volatile, so reading it after the lock is released may return a session set
        // by another thread meanwhile.
        return sDefaultSession;
    }

    /**
     * Sets and saves the default {@link Session}.
     * <p>
     * To unset default session just pass {@code null} as {@code defaultSession}
     *
     * @param defaultSession new default session or {@code null} to unset
     * @see Session
     */
    public static void setDefaultSession(Session defaultSession) {
        synchronized (monitor) {
            // Clearing when no session is held still rewrites preferences and notifies observers
            // with null.
            if (sDefaultSession != null && sDefaultSession.equals(defaultSession)) {
                // Unchanged session: nothing to save or notify
                return;
            }

            sDefaultSession = defaultSession;

            SharedPreferences sharedPreferences = AppContextProvider.getContext()
                    .getSharedPreferences(SHARED_PREFERENCES_SESSION_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (sDefaultSession != null) {
                editor.putString(KEY_USER_ID, sDefaultSession.getUserId());
                editor.putString(KEY_ACCESS_TOKEN, sDefaultSession.getAccessToken());
                new IHRPreferencesImpl().setSignOut(false);
            } else {
                editor.remove(KEY_USER_ID);
                editor.remove(KEY_ACCESS_TOKEN);
            }
            // commit writes synchronously while the lock is held, so storage matches the cached
            // session before observers run.
            editor.commit();

            sDefaultSessionInitialLoadCompleted = true;
            // Observers are notified while the lock is still held.
            sDefaultSessionChangeObservable.notifyObservers(defaultSession);
        }
    }

    /**
     * @return true if a default session exists
     * @see Session
     */
    public static boolean isUserLoggedIn() {
        // The first call may load the session from preferences.
        return getDefaultSession() != null;
    }

    /**
     * Adds observer for default session change, registered without a looper.
     *
     * @param observer observer
     */
    public static void addDefaultSessionChangeObserver(Observer<Session> observer) {
        sDefaultSessionChangeObservable.addObserver(observer, null);
    }

    /**
     * Adds observer for default session change, registered with the given looper.
     *
     * @param observer observer
     * @param looper looper passed along with the observer
     */
    public static void addDefaultSessionChangeObserver(Observer<Session> observer, Looper looper) {
        sDefaultSessionChangeObservable.addObserver(observer, looper);
    }

    /**
     * Removes observer for default session change
     *
     * @param observer observer
     */
    public static void deleteDefaultSessionChangeObserver(Observer<Session> observer) {
        sDefaultSessionChangeObservable.deleteObserver(observer);
    }
}
