/*
 * Walk-through of the plug-in from the game's side. It starts a local AgentServer, points
 * OpenSDK's HTTP at it, registers a game callback that prints, and builds the activity. It then
 * runs init, login, user info, a purchase and a reward video. Each step waits until the callback
 * count reaches its running total, so a step starts only after the previous one has answered; a
 * step that never answers fails after PluginTest.await's ten-second limit.
 */
package com.pelsania;

import com.pelsania.agent.AgentServer;
import com.pelsania.luckystars.mi.AppActivity;

import org.cocos2dx.lib.OpenSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game's part, run as the README says: starts the agent stand-in and the app, then uses the
 * plug-in as a game would and prints every callback it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private final AtomicInteger callbacks = new AtomicInteger();

    @Test
    public void play() throws Exception {
        AgentServer agent = new AgentServer("1000001", "Player");
        // httpSend reads this property on every call, so it must be set before initPlugin sends
        // its first request.
        System.setProperty(OpenSDK.SERVER_PROPERTY, agent.url());
        OpenSDK.setGameCallback((type, code, message) -> {
            callbacks.incrementAndGet();
            System.out.println("game got callback: type=" + type + " code=" + code + " message=" + message);
        });
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("app started: " + activity.getString(com.pelsania.luckystars.mi.R.string.app_name));

        Xiaomi.initPlugin("{\"Xiaomi\":{\"appId\":\"2882303761517\",\"appKey\":\"5171234\",\"bannerPos\":4,"
                + "\"bannerId\":\"b1\",\"fullscreenId\":\"f1\",\"splashId\":\"s1\",\"rewardVideoId\":\"r1\"}}");
        waitForCallbacks(1);
        Xiaomi.login();
        waitForCallbacks(2);
        System.out.println("user info: " + Xiaomi.getUserInfo());
        Xiaomi.payForProduct("{\"Product_Id\":\"gems_100\",\"Role_Id\":\"hero-1\"}");
        waitForCallbacks(3);
        Xiaomi.showAds(2);
        waitForCallbacks(4);
        agent.stop();
    }

    private void waitForCallbacks(int count) throws InterruptedException {
        PluginTest.await(() -> callbacks.get() >= count);
    }
}
