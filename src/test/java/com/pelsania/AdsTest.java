/*
 * Robolectric tests of the ad jobs, driven through the Xiaomi plug-in's showAds, preloadAds and
 * hideAds with type 0 for banner, 1 for full-screen, 2 for reward video and -1 for splash. Banner
 * and splash are checked as extra windows that the window manager holds beside the activity's
 * decor view. Reward video is checked through game callbacks, and full-screen through the cached
 * ad and the logs. Each test starts from initVerified and pumps the main looper by hand, because
 * ad loads complete there.
 */
package com.pelsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.lifecycle.MutableLiveData;

import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 6 to 9: banner, full-screen, reward video and splash ads. */
public class AdsTest extends PluginTest {

    /**
     * Every view the plug-in added through WindowManager, i.e. every window except the activity's
     * own.
     */
    List<View> panels() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.get().getSystemService(Context.WINDOW_SERVICE));
        View decor = app.get().getWindow().getDecorView();
        return wm.getViews().stream().filter(v -> v != decor).collect(Collectors.toList());
    }

    @Test
    public void bannerPanelFollowsBannerPosAndHides() throws Exception {
        initVerified(6, "r1");
        Xiaomi.showAds(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, panels().size());
        ViewGroup panel = (ViewGroup) panels().get(0);
        assertEquals(1, panel.getChildCount());
        // bannerPos 6 is expected to anchor the panel at END|BOTTOM, and bannerPos 1 (next test)
        // at TOP.
        assertEquals(Gravity.END | Gravity.BOTTOM, ((WindowManager.LayoutParams) panel.getLayoutParams()).gravity);

        // A second show right after the first is refused by the plug-in's throttle and leaves the
        // same panel in place.
        Xiaomi.showAds(0);
        assertTrue(logged("Xiaomi", "banner time is too frequent"));
        assertSame(panel, panels().get(0));

        Xiaomi.hideAds(0);
        assertTrue(panels().isEmpty());
    }

    @Test
    public void bannerLeavesWhenActivityStops() throws Exception {
        initVerified(1, "r1");
        Xiaomi.showAds(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) panels().get(0).getLayoutParams()).gravity);

        app.pause().stop();
        assertTrue(panels().isEmpty());

        // A banner load that lands after the activity stopped leaves no panel behind (a new
        // process, so the throttle lets the show through).
        restartProcess();
        app.restart().resume();
        initVerified(1, "r1");
        Xiaomi.showAds(0);
        // Stop runs before the looper is idled, so the banner load completes only after the
        // activity has already stopped.
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panels().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fullScreenAdPreloadsShowsAndIsDestroyed() throws Exception {
        initVerified(4, "r1");
        // The plug-in's private cache is read by reflection; preloadAds(1) should fill it once the
        // looper runs.
        MutableLiveData<MMFullScreenInterstitialAd> cached =
                (MutableLiveData<MMFullScreenInterstitialAd>) pluginField("s_interstitialAd");
        Xiaomi.preloadAds(1);
        shadowOf(Looper.getMainLooper()).idle();
        MMFullScreenInterstitialAd ad = cached.getValue();
        assertNotNull(ad);

        Xiaomi.showAds(1);
        assertTrue(logged("Xiaomi", "fullscreen onAdShown") && logged("Xiaomi", "fullscreen onAdClosed"));
        int ui = app.get().getWindow().getDecorView().getSystemUiVisibility();
        // Showing the full-screen ad is expected to leave the navigation bar hidden, as
        // hideVirtualButton sets it.
        assertTrue((ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        Xiaomi.showAds(1);
        assertTrue(logged("Xiaomi", "full time is too frequent"));

        // hideAds(1) is expected both to empty the cache and to mark the held ad expired.
        Xiaomi.hideAds(1);
        assertNull(cached.getValue());
        assertTrue(ad.isExpired());
    }

    @Test
    public void rewardVideoPaysCoinOnClose() throws Exception {
        initVerified(4, "r1");
        // With nothing preloaded, showAds(2) must load first, so the test waits. After preloadAds
        // the reward "3,1,coin" arrives within the show call itself, with no looper run.
        Xiaomi.showAds(2);
        await(() -> received.contains("3,1,coin"));

        received.clear();
        Xiaomi.preloadAds(2);
        shadowOf(Looper.getMainLooper()).idle();
        Xiaomi.showAds(2);
        assertEquals(List.of("3,1,coin"), received);
    }

    @Test
    public void rewardVideoFailures() throws Exception {
        // With an empty rewardVideoId the plug-in only logs. With an id but no fill, the game gets
        // type 3, code -1.
        initVerified(4, "");
        Xiaomi.showAds(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Xiaomi", "rewardId is null.") && received.isEmpty());

        restartProcess();
        initVerified(4, "r1");
        MiMoNewSdk.setNoFill(true);
        Xiaomi.showAds(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("3,-1,failed"), received);
    }

    @Test
    public void splashPanelLeavesWhenDismissedOrFailed() throws Exception {
        initVerified(4, "r1");
        Xiaomi.showAds(-1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) panels().get(0);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, panel.getLayoutParams().height);
        assertEquals(1, panel.getChildCount());

        // Advancing the looper clock by five seconds is expected to dismiss the splash and remove
        // its panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(panels().isEmpty());

        // With no fill the splash load fails, and no panel is left behind.
        MiMoNewSdk.setNoFill(true);
        Xiaomi.showAds(-1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panels().isEmpty());
    }
}
