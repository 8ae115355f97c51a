/*
 * Static hub shared by the game, its channel plug-ins and AppActivity. The game registers one
 * iGameCallback through setGameCallback, and plug-ins report to it with invokeCallback. Plug-ins
 * add iActivityCallbacks, which AppActivity feeds its lifecycle and key events. httpSend posts
 * form bodies for plug-ins and hands each reply back on the UI thread of s_activity. All state is
 * static and lives as long as the process, which is why PluginTest.restartProcess clears the
 * callback list by hand.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.pelsania.luckystars.mi.AppActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Glue between the game and its channel plug-ins: the running activity, the results handed to
 * the game, the plug-ins' HTTP requests and their activity callbacks.
 */
public class OpenSDK {
    private static final String TAG = "OpenSDK";
    /** Replaces the scheme and host of every httpSend URL, e.g. http://127.0.0.1:8080 */
    public static final String SERVER_PROPERTY = "opensdk.server";

    public static AppActivity s_activity;
    /**
     * Copy-on-write lets AppActivity iterate while a callback is being added, without a
     * ConcurrentModificationException. Duplicates are kept, so a callback registered twice gets
     * every event twice.
     */
    public static final List<iActivityCallback> s_activityCallbacks = new CopyOnWriteArrayList<>();
    private static iGameCallback s_gameCallback;

    public interface iGameCallback {
        void onResult(int type, int code, String message);
    }

    public interface iHttpResultCallback {
        void procResult(String data);
    }

    public interface iActivityCallback {
        void onStart();

        void onPause();

        void onStop();

        void onRestart();

        void onResume();

        void onDestroy();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean onKeyDown(int keyCode, KeyEvent event);

        void onNewIntent(Intent intent);
    }

    /** The game registers the one listener that receives every plug-in result. */
    public static void setGameCallback(iGameCallback callback) {
        s_gameCallback = callback;
    }

    public static void invokeCallback(int type, int code, String message) {
        Log.d(TAG, "invokeCallback " + type + ", " + code + ", " + message);
        // A result sent before the game registers its listener is only logged, then dropped.
        if (s_gameCallback != null) {
            s_gameCallback.onResult(type, code, message);
        }
    }

    public static void addActivityCallback(iActivityCallback callback) {
        s_activityCallbacks.add(callback);
    }

    /** POSTs the form body on a background thread; the reply text reaches callback on the UI thread. */
    public static void httpSend(String url, String body, iHttpResultCallback callback) {
        String server = System.getProperty(SERVER_PROPERTY);
        String target = server == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", server);

        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
                String reply;
                try (InputStream is = conn.getInputStream()) {
                    reply = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                }
                s_activity.runOnUiThread(() -> callback.procResult(reply));
            } catch (Exception e) {
                Log.e(TAG, "httpSend " + target + " failed: " + e);
            }
        }).start();
    }
}
