/*
 * Hosts the game. On create it publishes itself as OpenSDK.s_activity, and from then on it relays
 * each lifecycle step, activity result, new intent and key event to every registered
 * OpenSDK.iActivityCallback. Each relay calls super first, so plug-ins see a step only after
 * Android has handled it. A callback registered after a step has passed never sees that step.
 */
package com.pelsania.luckystars.mi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import org.cocos2dx.lib.OpenSDK;

/** The app's start: hands itself to OpenSDK and forwards its lifecycle and keys to the plug-ins. */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // httpSend posts every reply through this field, so it must be set before the first reply
        // comes back.
        OpenSDK.s_activity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        OpenSDK.s_activityCallbacks.forEach(OpenSDK.iActivityCallback::onStart);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OpenSDK.s_activityCallbacks.forEach(OpenSDK.iActivityCallback::onPause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OpenSDK.s_activityCallbacks.forEach(OpenSDK.iActivityCallback::onStop);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        OpenSDK.s_activityCallbacks.forEach(OpenSDK.iActivityCallback::onRestart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OpenSDK.s_activityCallbacks.forEach(OpenSDK.iActivityCallback::onResume);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenSDK.s_activityCallbacks.forEach(OpenSDK.iActivityCallback::onDestroy);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OpenSDK.s_activityCallbacks.forEach(c -> c.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OpenSDK.s_activityCallbacks.forEach(c -> c.onNewIntent(intent));
    }

    /** Every key event, press and release, goes to the plug-ins first. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every callback is asked, even after one has handled the event, because |= does not
        // short-circuit; Android's default handling runs only if none claims the event. Both
        // ACTION_DOWN and ACTION_UP reach onKeyDown, so a plug-in must check event.getAction()
        // itself; PayExitTest expects the back key to log out only on release.
        boolean handled = false;
        for (OpenSDK.iActivityCallback callback : OpenSDK.s_activityCallbacks) {
            handled |= callback.onKeyDown(event.getKeyCode(), event);
        }
        return handled || super.dispatchKeyEvent(event);
    }

    /**
     * Sticky immersive mode hides the navigation and status bars; the LAYOUT flags lay the content
     * out as if they were already hidden, so it does not shift when they reappear.
     */
    public void hideVirtualButton() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
