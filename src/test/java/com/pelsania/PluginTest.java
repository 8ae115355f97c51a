package com.pelsania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.pelsania.agent.AgentServer;
import com.pelsania.luckystars.mi.AppActivity;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.cocos2dx.lib.OpenSDK;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the app as the game does: agent stand-in, activity, and the game's callback listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    static final String UID = "1000001";
    static final String APP_KEY = "5171234";

    /**
     * Game results in arrival order, each as type,code,message.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    AgentServer agent;
    ActivityController<AppActivity> app;

    /**
     * Only bannerPos and rewardVideoId vary between tests; every other id is fixed.
     */
    static String config(int bannerPos, String rewardVideoId) {
        return "{\"Xiaomi\":{\"appId\":\"2882303761517\",\"appKey\":\"" + APP_KEY + "\",\"bannerPos\":" + bannerPos
                + ",\"bannerId\":\"b1\",\"fullscreenId\":\"f1\",\"splashId\":\"s1\",\"rewardVideoId\":\"" + rewardVideoId + "\"}}";
    }

    @Before
    public void startApp() throws Exception {
        agent = new AgentServer(UID, "Player");
        System.setProperty(OpenSDK.SERVER_PROPERTY, agent.url());
        restartProcess();
        MiCommplatform.setPayResult(-18003);
        MiCommplatform.setExitResult(10001);
        // A long lifetime keeps the cached session valid unless a test sets it to 0.
        MiCommplatform.setSessionLifetime(3600_000);
        MiMoNewSdk.setNoFill(false);
        OpenSDK.setGameCallback((type, code, message) -> received.add(type + "," + code + "," + message));
        app = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** initPlugin with a config, up to the real-name callback of the verified account; then clears what was received. */
    void initVerified(int bannerPos, String rewardVideoId) throws Exception {
        Xiaomi.initPlugin(config(bannerPos, rewardVideoId));
        // The tests take the verified user's real-name callback as the last step of init.
        await(() -> received.contains("-1,0,msgNameVerifyAlready"));
        received.clear();
    }

    @After
    public void stopAgent() {
        // The system property keeps the old port until the next startApp replaces it.
        agent.stop();
    }

    /** The plug-in's static state as a new process has it. */
    static void restartProcess() throws Exception {
        // Callbacks registered by a previous test would otherwise still receive this activity's
        // events.
        OpenSDK.s_activityCallbacks.clear();
        // Maps are emptied and LiveData is set to null in place, so references a test holds stay
        // valid. Other non-final fields become an empty JSONObject, the primitive default read
        // from a new one-element array (0 or false), or null. Final fields of any other type keep
        // their value.
        for (Field f : Xiaomi.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            Object value = f.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof MutableLiveData) {
                ((MutableLiveData<?>) value).setValue(null);
            } else if (!Modifier.isFinal(f.getModifiers())) {
                f.set(null, f.getType() == JSONObject.class ? new JSONObject()
                        : f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
            }
        }
    }

    /**
     * Reads a private static plug-in field for tests that check its cache.
     */
    static Object pluginField(String name) throws Exception {
        Field f = Xiaomi.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Runs the main looper until done holds; requests and AsyncTasks run on their own threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit; the assert fails the test on timeout. Each pass runs the queued
        // main-looper tasks, then sleeps briefly so worker threads such as httpSend's can
        // progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
