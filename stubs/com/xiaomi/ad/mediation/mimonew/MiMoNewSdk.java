// Stand-in for the ad mediation SDK: init succeeds, and every load answers on the main thread,
// with its ad or, once a test's own call has set no fill, with an MMAdError.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

import java.util.function.Consumer;

public class MiMoNewSdk {
    private static final String TAG = "MiMoNewSdk";
    private static boolean s_noFill;

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        Log.d(TAG, "init " + appId + " " + appName + " debug=" + config.debug + " staging=" + config.staging);
        // Always answers onSuccess and never onFailed, with no network setup; the arguments are
        // only logged.
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        Log.d(TAG, "personalized ads " + (enabled ? "on" : "off"));
    }

    /** A test's own call: loads fail with no fill. */
    public static void setNoFill(boolean noFill) {
        s_noFill = noFill;
    }

    /** Answers a load on the main thread. */
    public static void answerLoad(Runnable loaded, Consumer<MMAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (s_noFill) {
                failed.accept(new MMAdError(204, "no fill"));
            } else {
                loaded.run();
            }
        });
    }
}
