package com.jalvivo.minecraft.modboss.manager;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalvivo.minecraft.modboss.App;
import com.jalvivo.minecraft.modboss.util.RookiePhase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Counts what the user does in one session and reports it through FirebaseAnalyticsManager: a
 * custom screen view on each screen change, the rookie phases of the very first session, and the
 * session status when the session time is updated. A session starts with init (the loading
 * screen); when a screen opens first instead, the counters start with the instance.
 */
public class SessionManager {
    private static final String SESSION_NUMBER_KEY = "session_number";
    /**
     * Latest known time of the last session: its start, or the moment updateSessionTime ran.
     */
    private static final String SESSION_TIMESTAMP_KEY = "session_timestamp";
    private static final String USER_PAYED_KEY = "user_payed";

    private static SessionManager instance;

    private final DateFormat mDateFormat = new SimpleDateFormat("dd MM yyyy HH:mm:ss");

    private long mSessionStart;
    private long mScreenStart;
    private String mPreviousSession;
    private String mCurrentSession;

    private String mScreenClass = "";
    private String mScreenId = "";

    private long mScreenCount;
    private long mContentCount;
    private long mCompilationCount;
    private long mSearchCount;
    private long mLikeCount;
    private long mDislikeCount;
    private long mDownloadCount;

    /**
     * Only the first session ever, started through init, reports rookie phases. The phase only
     * moves forward in RookiePhase's declared order and is null until the first report.
     */
    private boolean mRookie = false;
    private RookiePhase mRookiePhase = null;

    private SessionManager() {
        resetSession();
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private void resetSession() {
        mSessionStart = System.currentTimeMillis();
        mScreenStart = mSessionStart;
        mCurrentSession = mDateFormat.format(new Date(mSessionStart));
        mPreviousSession = SharedPreferencesManager.getInstance().getString(SESSION_TIMESTAMP_KEY, "");
        mScreenCount = 0;
        mContentCount = 0;
        mCompilationCount = 0;
        mSearchCount = 0;
        mLikeCount = 0;
        mDislikeCount = 0;
        mDownloadCount = 0;
    }

    /**
     * Starts a session: counters restart, the stored session number grows by one and this
     * session's start becomes the stored timestamp. Session number 1 is a rookie.
     */
    public void init(Activity activity) {
        resetSession();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        long sessionNumber = prefs.getLong(SESSION_NUMBER_KEY, 0) + 1;
        prefs.putLong(SESSION_NUMBER_KEY, sessionNumber);
        prefs.putString(SESSION_TIMESTAMP_KEY, mCurrentSession);

        mRookie = sessionNumber == 1;
        mRookiePhase = null;
        moveRookiePhase(activity, RookiePhase.DIALOGS);
    }

    /**
     * Reports a screen change with the time spent on the previous screen. Setting the screen that
     * is already current reports nothing. Fragments pass their activity, which may be null.
     */
    public void setCurrentScreen(Activity activity, String screenClass, String screenId) {
        if (Objects.equals(screenClass, mScreenClass) && Objects.equals(screenId, mScreenId)) {
            return;
        }
        long now = System.currentTimeMillis();
        mScreenCount++;
        FirebaseAnalyticsManager.sendCustomScreenView(getContext(activity),
                screenClass, screenId,
                mScreenClass, mScreenId,
                (now - mScreenStart) / 1000, mScreenCount,
                (now - mSessionStart) / 1000);
        mScreenClass = screenClass;
        mScreenId = screenId;
        mScreenStart = now;
    }

    /**
     * Stores now as the last session time and reports the session status.
     */
    public void updateSessionTime() {
        SharedPreferencesManager.getInstance().putString(SESSION_TIMESTAMP_KEY, mDateFormat.format(new Date()));
        FirebaseAnalyticsManager.sendSessionStatusEvent(App.getContext(),
                mScreenCount, mContentCount, mCompilationCount, mSearchCount,
                mLikeCount, mDislikeCount, mDownloadCount,
                SharedPreferencesManager.getInstance().getLong(SESSION_NUMBER_KEY, 0),
                mPreviousSession, mCurrentSession);
    }

    public void watchPreferences() {
        moveRookiePhase(null, RookiePhase.PREFERENCES);
    }

    public void watchTutorial() {
        moveRookiePhase(null, RookiePhase.TUTORIAL);
    }

    public void homeScreen() {
        moveRookiePhase(null, RookiePhase.HOME_SCREEN);
    }

    public void watchGalleryCompilation() {
        moveRookiePhase(null, RookiePhase.FIRST_COMPILATION);
    }

    /**
     * Leaving a gallery ends the first compilation only when one was opened.
     */
    public void closeGallery() {
        if (mRookiePhase == RookiePhase.FIRST_COMPILATION) {
            moveRookiePhase(null, RookiePhase.AFTER_FIRST_COMPILATION);
        }
    }

    public void incLikes() {
        mLikeCount++;
    }

    public void incDislikes() {
        mDislikeCount++;
    }

    public void incContentViewed() {
        mContentCount++;
    }

    public void incItemsDownloaded() {
        mDownloadCount++;
    }

    public void incCompilations() {
        mCompilationCount++;
    }

    public void incSearch() {
        mSearchCount++;
    }

    /**
     * The first payment is reported once with the session it happened in; later calls do nothing.
     */
    public void setUserPayed(Activity activity) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        if (prefs.getBoolean(USER_PAYED_KEY, false)) {
            return;
        }
        prefs.putBoolean(USER_PAYED_KEY, true);
        FirebaseAnalytics.getInstance(activity).setUserProperty("premium", String.valueOf(true));
        FirebaseAnalyticsManager.sendEvent(activity, "User_payed", "session_number",
                prefs.getLong(SESSION_NUMBER_KEY, 0));
    }

    private void moveRookiePhase(Activity activity, RookiePhase phase) {
        if (!mRookie || (mRookiePhase != null && phase.compareTo(mRookiePhase) <= 0)) {
            return;
        }
        mRookiePhase = phase;
        FirebaseAnalyticsManager.sendRookieStatus(getContext(activity),
                (System.currentTimeMillis() - mSessionStart) / 1000,
                mScreenCount, mContentCount, mDownloadCount,
                mScreenClass, phase);
    }

    private Context getContext(Activity activity) {
        return activity != null ? activity : App.getContext();
    }
}
