// Stand-in for the ad mediation SDK's splash: a plain view in the config's container, dismissed
// after the config's timeout.
package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMAdSplash {
    public interface SplashAdInteractionListener {
        void onAdShow();

        void onError(MMAdError error);

        void onAdSkip();

        void onAdDismissed();

        void onAdClicked();
    }

    public MMAdSplash(Activity activity, String adId) {
    }

    public void onCreate() {
    }

    /**
     * Instead of fetched ad content, a full-size label is added to the container and dismissed
     * after splashAdTimeOut; skip and click never fire.
     */
    public void load(MMAdConfig config, SplashAdInteractionListener listener) {
        MiMoNewSdk.answerLoad(() -> {
            TextView view = new TextView(config.activity);
            view.setText("SPLASH AD");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(200, 80, 0));
            config.container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow();
            new Handler(Looper.getMainLooper()).postDelayed(listener::onAdDismissed, config.splashAdTimeOut);
        }, listener::onError);
    }
}
