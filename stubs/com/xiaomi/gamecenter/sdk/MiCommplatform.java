// Stand-in for the Xiaomi game-center SDK: signs in one account, runs the exit and pay flows
// without their UI. Pay answers unpaid (-18003) and exit confirms (10001) unless a test's own
// call sets another result.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    /** Sessions issued by miLogin: session id -> {uid, issue time in ms}. */
    private static final Map<String, Object[]> SESSIONS = new ConcurrentHashMap<>();
    private static long s_sessionLifetimeMs = 24 * 3600 * 1000L;
    private static int s_payResult = -18003;
    private static int s_exitResult = 10001;
    private boolean userAgreed;

    public interface LoginCallback {
        void onLogin(int code, MiAccountInfo account);
    }

    public interface ExitCallback {
        void onExit(int code);
    }

    public interface PayCallback {
        void onPay(int code);
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs; the flag changes nothing here.
     */
    public static void setNeedCheckPayment(boolean needCheck) {
        Log.d(TAG, "setNeedCheckPayment " + needCheck);
    }

    /** A test's own call: the result that the next pay flows answer. */
    public static void setPayResult(int code) {
        s_payResult = code;
    }

    /** A test's own call: the answer of the next exit flows. */
    public static void setExitResult(int code) {
        s_exitResult = code;
    }

    /** A test's own call: how long an issued session stays valid. */
    public static void setSessionLifetime(long ms) {
        s_sessionLifetimeMs = ms;
    }

    /** The game-center server's session check, which the agent stand-in asks. */
    public static boolean checkSession(String uid, String session) {
        Object[] entry = session == null ? null : SESSIONS.get(session);
        return entry != null && entry[0].equals(uid)
                && System.currentTimeMillis() - (Long) entry[1] < s_sessionLifetimeMs;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /** Signs in the device's account with a fresh session; refused until the user agreed. */
    public void miLogin(Activity activity, LoginCallback callback) {
        // No sign-in UI or account service: the callback runs before miLogin returns, always with
        // uid 1000001.
        if (!userAgreed) {
            callback.onLogin(-102, null);
            return;
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, new Object[]{"1000001", System.currentTimeMillis()});
        callback.onLogin(0, new MiAccountInfo("1000001", session, "Player"));
    }

    /** The exit dialog, confirmed (10001) unless a test set another answer. */
    public void miAppExit(Activity activity, ExitCallback callback) {
        // No dialog shows; the callback answers at once.
        callback.onExit(s_exitResult);
    }

    public void miUniPay(Activity activity, MiBuyInfo order, PayCallback callback) {
        Log.d(TAG, "miUniPay " + order + " -> " + s_payResult);
        // No payment UI or charge; the callback runs at once with the set result.
        callback.onPay(s_payResult);
    }
}
