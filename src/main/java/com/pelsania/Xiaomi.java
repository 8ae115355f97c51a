/*
 * Connects the app to the Xiaomi game-center, OAuth and ad-mediation SDKs, and keeps all of its
 * state in static fields shared by every call. initPlugin parses the JSON config on the UI thread,
 * starts the ad SDK, begins a silent miLogin and registers activity hooks for stop and the back
 * key. Login either reuses a user entry cached under the current UID or runs an OAuth chain:
 * authorization code, then an access or refresh token, then user info. Every HTTP reply in that
 * chain arrives in s_httpCallback, which routes it by whichever s_dataType the latest request set.
 * Payment and ad results reach the game through OpenSDK.invokeCallback. Banner and splash views
 * sit in WindowManager panels.
 */
package com.pelsania;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.pelsania.luckystars.mi.R;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.OpenSDK;
import org.json.JSONObject;

public class Xiaomi {
    private static final String TAG = "Xiaomi";
    /**
     * Each token, refresh and user-info request posts a form body with a method field to this
     * endpoint. Only the session check uses a separate endpoint.
     */
    private static final String authUri = "https://agent.example/agent/xiaomi/miAuth.php"; //向中间服用服务器换取所需token
    /**
     * Given to XiaomiOAuthorize as the redirect URL when an authorization code is requested.
     */
    private static final String redirectUri = "http://agent.example/agent/xiaomi/login.php";
    /**
     * Set by parseConfig. reqAuth parses it with Long.parseLong, so a value that is not numeric
     * throws there.
     */
    private static String appId;
    /**
     * Used only to build the token file name, so each app key keeps its own saved tokens.
     */
    private static String appKey;

    // json for store auth tokens
    private static JSONObject s_savedToken = new JSONObject();
    /**
     * The access token and mac key from the latest AccessToken or refreshToken reply. reqUserInfo
     * sends both.
     */
    private static String s_strAccToken;
    private static String s_strMacKey;
    /**
     * Filled by miLogin, or by handleUserInfo when empty. A failed session check resets it to "".
     * It is the key into s_mapUserInfo.
     */
    private static String s_str_UID;
    /**
     * Session ID from miLogin. It is sent for verification and stored as the token field of the
     * cached user entry.
     */
    private static String s_strSession;
    /**
     * Set to true by handleUserAccount or handleUserInfo once a user entry is cached. Nothing in
     * this class sets it back to false.
     */
    private static boolean s_isLogined = false;
    /**
     * Names the kind of reply the shared callback should expect. Each request method sets it right
     * before httpSend, so a reply is read according to the request that set it last.
     */
    private static String s_dataType;
    /**
     * Maps a UID to serialized user JSON. getUserInfo returns the entry for the current UID, and
     * do_login treats the entry's presence as already logged in.
     */
    private static final HashMap<String, String> s_mapUserInfo = new HashMap<>();
    private static boolean isRealName = false;
    /**
     * The single result handler for every HTTP request in this class. It branches on s_dataType,
     * not on anything in the reply itself.
     */
    private static final OpenSDK.iHttpResultCallback s_httpCallback = new OpenSDK.iHttpResultCallback() {
        @Override
        public void procResult(String data) {
            // A ReqAuth reply that carries code is exchanged for an access token. A reply without
            // code is only logged.
            if (s_dataType.equals("ReqAuth")) {
                try {
                    JSONObject result = new JSONObject(data);
                    if (result.has("code")) {
                        String code = result.getString("code");
                        reqAccessToken(code);
                    } else {
                        Log.e(TAG, "ReqAuth error:" + data);
                    }

                } catch (Exception e) {
                    Log.d(TAG, "procResult ReqAuth Exception");
                    e.printStackTrace();
                }
            } else if (s_dataType.equals("AccessToken")) {
                try {
                    JSONObject result = new JSONObject(data);
                    // A token reply without access_token starts interactive authorization again
                    // through reqAuth.
                    if (result.has("access_token")) {
                        s_strAccToken = result.getString("access_token");
                        s_strMacKey = result.getString("mac_key");
                        // saveToken writes the reply to disk. If the reply has refresh_token it
                        // continues to getUserInfo; otherwise it calls reqAuth.
                        saveToken(result);
                    } else {
                        reqAuth();
                    }

                } catch (Exception e) {
                    Log.d(TAG, "procResult AccessToken Exception");
                    e.printStackTrace();
                }

            } else if (s_dataType.equals("refreshToken")) {
                //recive new token
                try {
                    // Handled the same way as a new access token: both fields are replaced and
                    // saved. A reply without access_token falls back to full authorization.
                    JSONObject result = new JSONObject(data);
                    if (result.has("access_token")) {
                        s_strAccToken = result.getString("access_token");
                        s_strMacKey = result.getString("mac_key");
                        saveToken(result);
                    } else {
                        reqAuth();
                    }

                } catch (Exception e) {
                    Log.d(TAG, "procResult refreshToken Exception");
                    e.printStackTrace();
                }

            } else if (s_dataType.equals("reqUserInfo")) {
                handleUserInfo(data);
            } else if (s_dataType.equals("reqVerifySession")) {
                Log.d(TAG, "reqVerifySession: " + data);
                try {
                    // Only errcode "200" keeps the session. Any other code, a missing errcode or a
                    // parse failure clears both UID and session, which lets handleUserInfo fill
                    // the UID from a later user-info reply.
                    JSONObject result = new JSONObject(data);

                    if (result.has("errcode")) {
                        String code = result.getString("errcode");

                        if (code.equals("200")) {
                            Log.d(TAG, "VerifySession OK");
                        } else {
                            Log.d(TAG, "VerifySession Fail" + code);
                            s_strSession = "";
                            s_str_UID = "";
                        }

                        // isRealName is false only when adult equals 409. A missing adult key
                        // throws here and lands in the catch, which clears UID and session even
                        // after errcode 200.
                        isRealName = result.getInt("adult") != 409;

                        // verifyRealName reports to the game only when isRealName is true.
                        verifyRealName();
                    } else {
                        s_strSession = "";
                        s_str_UID = "";
                    }
                } catch (Exception e) {
                    s_strSession = "";
                    s_str_UID = "";
                    Log.d(TAG, "procResult reqVerifySession Exception");
                    e.printStackTrace();
                }

            } else {
                Log.d(TAG, "Unknown data type " + s_dataType);
            }
        }
    };

    /**
     * Ad slot IDs from config. When an ID is null or empty, the matching show or preload method
     * logs and returns.
     */
    private static String bannerId = null;
    /**
     * Gravity code passed to updateAdView once a banner is shown. It stays 4 (bottom) until config
     * overrides it.
     */
    static int bannerPos = 4;
    private static String fullId = null;
    private static String splashId = null;
    private static String rewardId = null;

    /**
     * The current splash loader. removeContainer clears it.
     */
    private static MMAdSplash s_splashAd = null;
    /**
     * A loaded reward ad waiting to be shown. showRewardAd reuses it until it reports itself
     * expired.
     */
    private static MMRewardVideoAd s_rewardVideo = null;
    /**
     * Reset to 0 each time a reward ad is shown and set to 1 on completion or reward. onAdClosed
     * reports to the game only when it is not 0.
     */
    private static int s_rewardCount = 0;
    /**
     * Holds the loaded interstitial. It is read with getValue and written with setValue, and
     * LiveData's setValue must be called on the main thread.
     */
    private static final MutableLiveData<MMFullScreenInterstitialAd> s_interstitialAd = new MutableLiveData<>();

    /**
     * Time in seconds of the last interstitial attempt or destroy. showFullScreenAd refuses a new
     * attempt within 30 seconds of it.
     */
    private static double prevFullTime = 0;


    /**
     * Fetched lazily by whichever of showSplashAd, showBannerAd or getScreenXY runs first.
     */
    private static WindowManager s_wm = null;
    /**
     * The banner panel attached to the window manager. It is null whenever no banner panel is
     * attached.
     */
    private static FrameLayout s_container = null;

    public static void initPlugin(String inString) {
        // The other methods read the IDs, appId and appKey that parseConfig sets. Posting to the
        // UI thread puts SDK init and the window work there.
        OpenSDK.s_activity.runOnUiThread(() -> parseConfig(inString));
    }

    /**
     * The banner currently shown. hideBannerAd destroys it.
     */
    static MMBannerAd s_bannerAd = null;

    private static void parseConfig(String inString) {
        try {
            // Expects {"Xiaomi": {...}} with all seven keys. A missing key or a non-integer
            // bannerPos throws before initAds, so ads, auto-login and activity hooks are never set
            // up. Keys read before the failure keep their new values.
            JSONObject jsonObject = new JSONObject(inString);
            JSONObject configObj = jsonObject.getJSONObject("Xiaomi");

            appId = configObj.getString("appId");
            appKey = configObj.getString("appKey");

            bannerPos = configObj.getInt("bannerPos");
            bannerId = configObj.getString("bannerId");
            fullId = configObj.getString("fullscreenId");
            splashId = configObj.getString("splashId");

            rewardId = configObj.getString("rewardVideoId");
            // initAds also starts auto-login, so login begins as soon as a valid config is parsed.
            initAds();
            setActivityCallback();
        } catch (Exception e) {
            Log.e(TAG, "Xiaomi initPlugin error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private static void initAds() {

        // Payment checking is turned off and user agreement is reported to the game-center SDK
        // before the ad SDK starts.
        MiCommplatform.setNeedCheckPayment(false);
        MiCommplatform.getInstance().onUserAgreed(OpenSDK.s_activity);

        MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder()
                .setDebug(false)
                .setStaging(false)
                .build();

        String appName = OpenSDK.s_activity.getString(R.string.app_name);
        // The init listener only logs. Ad methods do not wait for onSuccess, so calls made before
        // it still go straight to the SDK.
        MiMoNewSdk.init(OpenSDK.s_activity.getApplicationContext(), appId, appName, config, new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "MimoNewSdk.init success.");
                MiMoNewSdk.setPersonalizedAdEnabled(true);
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "MiMoNewSdk.init failed " + code);
            }
        });
        // Auto-login is started here, right after the ad SDK init call has been issued.
        autoLogin();
    }

    private static void setActivityCallback() {
        // Only onStop and onKeyDown act. Stopping hides the banner, and releasing BACK runs
        // logout.
        OpenSDK.addActivityCallback(new OpenSDK.iActivityCallback() {
            @Override
            public void onStart() {
            }


            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
                // When a banner was showing, this also stamps prevBannerTime, so a new banner is
                // refused for 30 seconds after the app returns.
                hideBannerAd();
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Only BACK on key-up runs logout and returns true. Key-down and other keys return
                // false.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    logout();
                    return true;
                }
                return false;
            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        });
    }

    private static void do_autoLogin() {
        // Silent login through the game-center SDK. Non-zero result codes are ignored, which
        // leaves login to the OAuth path in do_login.
        MiCommplatform.getInstance().miLogin(OpenSDK.s_activity, (code, info) -> {
            if (code == 0) {
                s_str_UID = info.getUid();
                s_strSession = info.getSessionId();
                // reqVerifySession reads the UID and session, so both must be stored first.
                // handleUserAccount caches the entry before the verify reply arrives, so a failed
                // check clears the UID after an entry already exists under it.
                reqVerifySession();
                handleUserAccount(info);
            }
        });
    }

    private static void autoLogin() {
        try {
            // Any exception from starting miLogin is only logged.
            do_autoLogin();
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static boolean isLogined() {
        // True once any user entry has been cached; it does not reflect session verification.
        return s_isLogined;
    }

    public static void login() {
        // do_login ends either in an immediate success callback or, through async HTTP replies, in
        // handleUserInfo, which fires the callback.
        OpenSDK.s_activity.runOnUiThread(() -> do_login());
    }

    private static void do_login() {
        // HashMap accepts a null key, so a lookup with a null UID before any login simply misses.
        if (s_mapUserInfo.containsKey(s_str_UID)) {
            //user is already logined
            OpenSDK.invokeCallback(0, 0, "登录成功");
        } else {
            // Reloads the token file on every uncached login, so the most recently saved refresh
            // token is the one used.
            readToken();

            String refreshToken = "";

            try {
                if (s_savedToken.has("refresh_token")) {
                    refreshToken = s_savedToken.getString("refresh_token");
                }
            } catch (Exception e) {
                Log.d(TAG, "get refresh_token exception");
                e.printStackTrace();
            }

            // saveToken writes refresh_token as "" when a reply lacked it, and that case comes
            // here and asks for a fresh authorization code.
            if (refreshToken.equals("")) {
                reqAuth();
            } else {
                refreshToken(refreshToken);
            }
        }
    }

    private static void doSDKLogout() {
        // Runs the SDK's app-exit flow. The process is killed only when the flow reports code
        // 10001. Other codes leave the app running, and no login state is cleared here.
        MiCommplatform.getInstance().miAppExit(OpenSDK.s_activity, code -> {
            if (code == 10001) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public static void logout() {
        OpenSDK.s_activity.runOnUiThread(() -> {
            // If the exit call throws, the exception is logged and the process is killed directly.
            try {
                doSDKLogout();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * The scope list is fixed at {1, 3}.
     */
    private static int[] getScopes() {
        int[] scope = new int[2];

        scope[0] = 1;
        scope[1] = 3;

        return scope;
    }

    // region: auth handlers
    private static String getTokenPath() {
        // The file name includes appKey, which keeps tokens apart per app key.
        String path = String.format("token_%s.json", appKey);
        return OpenSDK.s_activity.getFilesDir().getAbsolutePath() + path;
    }

    private static void saveToken(JSONObject tokens) {
        // ret becomes 1 only when the reply had refresh_token, and it picks the next step after
        // writing.
        int ret = 0;
        String path = getTokenPath();

        try {
            FileOutputStream os = new FileOutputStream(path);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

            writer.beginObject();

            if (tokens.has("refresh_token")) {
                // Every key of the reply is written as a string value. JSONObject.getString
                // coerces other types, so a numeric 3600 is written as "3600".
                for (Iterator<String> it = tokens.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = tokens.getString(key);
                    writer.name(key).value(value);
                }

                ret = 1;
            } else {
                // A stub with an empty refresh_token makes the next do_login go straight to
                // reqAuth.
                writer.name("refresh_token").value("");
            }

            writer.endObject();
            // Closing the JsonWriter also closes the underlying file stream.
            writer.close();
        } catch (Exception e) {
            Log.d(TAG, "saveToken Exception");
            e.printStackTrace();
        }

        // Continues the chain: with a refresh token, user info is fetched (or returned from
        // cache); without one, interactive authorization restarts. This runs even when the write
        // failed, so a failure after ret was set still requests user info.
        if (ret != 0) {
            getUserInfo();
        } else {
            reqAuth();
        }
    }

    private static void readToken() {
        // Reads the whole file into memory in 1 KB chunks and parses it. An empty file resets
        // s_savedToken to {}. A missing file or bad JSON is logged, and the previous s_savedToken
        // is kept.
        String path = getTokenPath();

        try {
            FileInputStream is = new FileInputStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;

            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            baos.close();

            // Decoded with the default charset, which is UTF-8 on Android and so matches the UTF-8
            // writer in saveToken.
            String json = new String(baos.toByteArray());

            if (json.length() > 0) {
                s_savedToken = new JSONObject(json);
            } else {
                s_savedToken = new JSONObject();
            }
        } catch (Exception e) {
            Log.d(TAG, "readToken Exception");
            e.printStackTrace();
        }
    }

    private static void reqAuth() {
        // Asks the OAuth SDK for an authorization code with the fixed scopes. The future is
        // awaited off the UI thread, and its result goes to handleOAuthResult, which then calls
        // reqAccessToken.
        int[] scopes = getScopes();
        // Long.parseLong throws NumberFormatException for a null or non-numeric appId, and that
        // exception propagates to the caller.
        long scopeAppId = Long.parseLong(appId);

        XiaomiOAuthFuture<?> future = new XiaomiOAuthorize().setAppId(scopeAppId)
                .setRedirectUrl(redirectUri).setScope(scopes)
                .startGetOAuthCode(OpenSDK.s_activity);
        waitAndHandleFutureResult(future);
    }

    private static void reqAccessToken(String code) {
        // Builds a form-encoded body. For example, appId "123" and code "a/b" give
        // method=getToken&appId=123&code=a%2Fb. If encoding throws, an empty body is sent.
        String body = "";

        try {
            body = "method=" + URLEncoder.encode("getToken", "UTF-8");
            body += "&appId=" + URLEncoder.encode(appId, "UTF-8");
            body += "&code=" + URLEncoder.encode(code, "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "getAccessToken Exception");
            e.printStackTrace();
            body = "";
        }

        // Must be set before httpSend so the shared callback treats the reply as a new token.
        s_dataType = "AccessToken";

        OpenSDK.httpSend(authUri, body, s_httpCallback);
    }

    private static void refreshToken(String refreshToken) {
        // Same shape as reqAccessToken but sends the stored refresh token with
        // method=refreshToken. The reply goes through the same save-and-continue path as a new
        // token.
        String body = "";

        try {
            body = "method=" + URLEncoder.encode("refreshToken", "UTF-8");
            body += "&appId=" + URLEncoder.encode(appId, "UTF-8");
            body += "&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "refreshToken Exception");
            e.printStackTrace();
            body = "";
        }

        s_dataType = "refreshToken";
        OpenSDK.httpSend(authUri, body, s_httpCallback);
    }

    // 获取UserInfo必须在登陆后调用
    public static String getUserInfo() {
        // Returns the cached JSON for the current UID. Otherwise it starts a user-info request and
        // returns "" at once; the reply is cached by handleUserInfo, so the caller has to ask
        // again after the login callback.
        String json = "";

        if (s_mapUserInfo.containsKey(s_str_UID)) {
            json += s_mapUserInfo.get(s_str_UID);
        } else {
            reqUserInfo();
        }

        return json;
    }

    private static void reqUserInfo() {
        // Needs the access token and mac key from a token reply. Any encoding exception, including
        // one from a token that is still null, leaves the body empty.
        String body = "";
        try {
            body = "method=" + URLEncoder.encode("getUserInfo", "UTF-8");
            body += "&appId=" + URLEncoder.encode(appId, "UTF-8");
            body += "&access_token=" + URLEncoder.encode(s_strAccToken, "UTF-8");
            body += "&mac_key=" + URLEncoder.encode(s_strMacKey, "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "reqUserInfo Exception");
            e.printStackTrace();
            body = "";
        }

        s_dataType = "reqUserInfo";
        OpenSDK.httpSend(authUri, body, s_httpCallback);
    }

    private static void reqVerifySession() {
        // Posts UID, appId and session to the verify endpoint. The reply is handled in the
        // reqVerifySession branch of s_httpCallback.
        String body = "";

        try {
            body = "userId=" + URLEncoder.encode(s_str_UID, "UTF-8");
            body += "&appId=" + URLEncoder.encode(appId, "UTF-8");
            body += "&session=" + URLEncoder.encode(s_strSession, "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "verify session Exception");
            e.printStackTrace();
            body = "";
        }

        s_dataType = "reqVerifySession";
        OpenSDK.httpSend("https://agent.example/agent/xiaomi/verifySession.php", body, s_httpCallback);
    }

    // endregion

    public static void verifyRealName() {
        // Sends callback type -1 with the message key msgNameVerifyAlready only when verification
        // has passed. When isRealName is false, nothing is sent.
        if (isRealName) {
            OpenSDK.invokeCallback(-1, 0, "msgNameVerifyAlready");
        }
    }

    private static void handleUserAccount(MiAccountInfo data) {
        // The UID is filled from the account only if it is still null. An empty UID left by a
        // failed session check stays empty.
        if (s_str_UID == null) {
            s_str_UID = data.getUid();
        }

        try {
            JSONObject userObj = new JSONObject();
            userObj.put("unionid", s_str_UID);
            userObj.put("avatarUrl", "");
            // (int)(Math.random() * 3) below yields 0, 1 or 2; for example, a draw of 0.9 gives
            // 2.7, which truncates to 2.
            userObj.put("nickName", data.getNikename());
            userObj.put("sex", (int) (Math.random() * 3));
            // The token field holds the game-center session ID, not the OAuth access token.
            userObj.put("token", s_strSession);
            userObj.put("osType", "android");
            userObj.put("platform", "xiaomi");

            s_mapUserInfo.put(s_str_UID, userObj.toString());
            s_isLogined = true;
        } catch (Exception e) {
            Log.e(TAG, "handleUserAccount: " + e.toString());
        }
    }

    private static void handleUserInfo(String data) {
        try {
            // Keeps every field of the reply and adds or overwrites the normalized ones before
            // caching. If miliaoIcon or miliaoNick is missing, getString throws, so nothing is
            // cached and no success callback fires.
            JSONObject userObj = new JSONObject(data);

            // A UID from miLogin takes precedence over userId in the reply; one cleared by a failed
            // session check is filled from it.
            if (TextUtils.isEmpty(s_str_UID) && userObj.has("userId")) {
                s_str_UID = userObj.getString("userId");
            }

            // If the UID is still empty and the reply has no userId, the entry is cached under
            // that empty or null key.
            userObj.put("unionid", s_str_UID);
            userObj.put("avatarUrl", userObj.getString("miliaoIcon"));
            userObj.put("nickName", userObj.getString("miliaoNick"));
            userObj.put("sex", (int) (Math.random() * 3));
            userObj.put("token", s_strSession);
            userObj.put("osType", "android");
            userObj.put("platform", "xiaomi");
            s_mapUserInfo.put(s_str_UID, userObj.toString());

            s_isLogined = true;
            // The login success callback uses type 0 and code 0, the same pair do_login sends for
            // a cached user.
            OpenSDK.invokeCallback(0, 0, "登录成功");
        } catch (Exception e) {
            Log.d(TAG, "handleUserInfo Exception");
            e.printStackTrace();
        }
    }

    private static void popToast(String msg) {
        // Posted to the UI thread, so it can be called from any thread.
        OpenSDK.s_activity.runOnUiThread(() -> Toast.makeText(OpenSDK.s_activity, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * getResult blocks, so it runs in doInBackground. onPostExecute runs on the UI thread and
     * passes the result text, or the error text, to handleOAuthResult.
     */
    private static <V> void waitAndHandleFutureResult(final XiaomiOAuthFuture<V> future) {
        new AsyncTask<Void, Void, V>() {
            // Holds the exception caught in doInBackground. onPostExecute reads it on the UI
            // thread after the background work ends.
            Exception e;

            @Override
            protected void onPreExecute() {
                // This text does not parse as JSON once wrapped, so handleOAuthResult only logs it.
                handleOAuthResult("waiting for Future result...");
            }

            @Override
            protected V doInBackground(Void... params) {
                V result = null;
                try {
                    result = future.getResult();
                } catch (Exception e) {
                    this.e = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(V result) {
                // A non-null result takes precedence over a caught exception. Whatever text
                // arrives is passed on to be parsed as an OAuth code.
                if (result != null) {
                    Xiaomi.handleOAuthResult(result.toString());
                } else if (null != e) {
                    handleOAuthResult(e.toString());
                } else {
                    handleOAuthResult("done and ... get no result :(");
                }
            }
        }.execute();
    }

    // the future result is wrapped in braces and parsed for an OAuth code
    private static void handleOAuthResult(String content) {
        // Turns brace-less key/value text into a JSON object; for example, content "code":"X1"
        // becomes {"code":"X1"} and yields X1. Only a non-empty code continues to reqAccessToken.
        // Anything else ends the flow after logging, and the game is not notified.
        String wrapped = "{" + content + "}";
        String code = "";

        try {
            JSONObject codeJson = new JSONObject(wrapped);

            if (codeJson.has("code")) {
                code = codeJson.getString("code");
            }
        } catch (Exception e) {
            Log.d(TAG, "get code exception");
            e.printStackTrace();
        }

        if (!code.equals("")) {
            reqAccessToken(code);
        }
    }

    private static MiBuyInfo createMiBuyInfo(String productCode, String cpUserInfo) {
        // Each order is for one unit of the product. A random UUID serves as the merchant order
        // ID, so every call creates a distinct order. cpUserInfo carries the role ID through the
        // payment.
        MiBuyInfo mBuyInfo = new MiBuyInfo();

        mBuyInfo.setProductCode(productCode);
        mBuyInfo.setCount(1);
        mBuyInfo.setCpOrderId(UUID.randomUUID().toString());     // generate cpOrderId
        mBuyInfo.setCpUserInfo(cpUserInfo);      // 透传信息
        return mBuyInfo;
    }

    public static void payForProduct(String parameters) {
        String productId;
        String roleId;

        try {
            // Expects JSON with Product_Id and Role_Id. If either is missing or the JSON is
            // invalid, the method returns without any callback to the game.
            JSONObject mainObj = new JSONObject(parameters);
            productId = mainObj.getString("Product_Id");
            roleId = mainObj.getString("Role_Id");
            Log.d(TAG, "product Id: " + productId + ", roleId: " + roleId + ", " + s_str_UID);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        MiBuyInfo buyInfo = createMiBuyInfo(productId, roleId);
        // The SDK payment call runs on the UI thread. An exception thrown while starting it is
        // only logged, and no callback is sent.
        OpenSDK.s_activity.runOnUiThread(() -> {
            try {
                do_pay(buyInfo);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        });
    }

    private static void do_pay(MiBuyInfo buyInfo) {
        MiCommplatform.getInstance().miUniPay(OpenSDK.s_activity, buyInfo, thisCode -> {
            // Every outcome uses callback type 2 with the raw SDK code as the second argument. An
            // unlisted code gets the generic error text with the code appended, e.g. -18005 ends
            // the message in ":-18005".
            switch (thisCode) {
                case 0:
                    // 支付成功
                    OpenSDK.invokeCallback(2, thisCode, "支付成功");
                    break;
                case -18004:
                    // 支付取消
                    OpenSDK.invokeCallback(2, thisCode, "支付取消");
                    break;
                case -18003:
                    // 购买失败
                    OpenSDK.invokeCallback(2, thisCode, "购买失败");
                    break;
                case -18006:
                    // 正在支付中
                    OpenSDK.invokeCallback(2, thisCode, "正在支付中");
                    break;
                default:
                    // 支付出错
                    OpenSDK.invokeCallback(2, thisCode, "支付出错:" + thisCode);

                    break;
            }
        });
    }

    // 广告 public interface

    public static void preloadAds(int type) {
        OpenSDK.s_activity.runOnUiThread(() -> {
            // Type 1 is the interstitial and type 2 the reward video. Banners and splash have no
            // preload, and other types only log.
            if (type == 1) {
                preloadFullScreenAd();
            } else if (type == 2) {
                preloadRewardAd();
            } else {
                Log.e(TAG, "Unsupported preloadAds Type : " + type);
            }
        });
    }

    public static void showAds(int type) {
        OpenSDK.s_activity.runOnUiThread(() -> {
            // Type codes are -1 splash, 0 banner, 1 interstitial and 2 reward video. The work is
            // posted to the UI thread because it creates views and calls WindowManager.
            if (type == 1) {
                showFullScreenAd();
            } else if (type == 2) {
                showRewardAd();
            } else if (type == 0) {
                showBannerAd();
            } else if (type == -1) {
                showSplashAd();
            } else {
                Log.e(TAG, "Unsupported showAds Type : " + type);
            }
        });
    }

    public static void hideAds(int type) {
        OpenSDK.s_activity.runOnUiThread(() -> {
            // There is no hide for splash (-1); the splash panel removes itself on error or
            // dismissal.
            if (type == 1) {
                hideFullScreenAd();
            } else if (type == 2) {
                hideRewardAd();
            } else if (type == 0) {
                hideBannerAd();
            } else {
                Log.e(TAG, "Unsupported hideAds Type : " + type);
            }
        });
    }

    private static void removeContainer(FrameLayout container, boolean guarded) {

            // Posted to the UI thread so SDK callbacks can call it from any thread. Calling
            // removeView on a container that is no longer attached throws, and that exception is
            // only printed.
            OpenSDK.s_activity.runOnUiThread(() -> {
                try {
                    //destory splash
                    if (s_splashAd != null) {
                        s_splashAd = null;
                    }

                    s_wm.removeView(container);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

    }

    private static void showSplashAd() {
        // Adds a full-screen panel to the window manager first, then loads the splash into it. If
        // loading throws, the panel is removed again.
        if (splashId == null || splashId.isEmpty()) {
            Log.e(TAG, "splashId is null.");
            return;
        }

        if (s_wm == null) {
            s_wm = (WindowManager) OpenSDK.s_activity.getSystemService(Context.WINDOW_SERVICE);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A non-focusable panel lets key events such as BACK go to the activity rather than the
        // panel.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        FrameLayout container = new FrameLayout(OpenSDK.s_activity);
        s_wm.addView(container, params);

        try {
            doShowSplash(container);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage());
            removeContainer(container, false);
        }
    }

    private static MMAdConfig getSplashAdConfig(FrameLayout container) {
        // Image and view are both sized to the physical screen from getScreenXY, e.g. 1080x2400.
        // The SDK also gets a splash timeout value of 5000 and a transparent slogan color.
        Point outSize = getScreenXY();

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = outSize.y;
        adConfig.imageWidth = outSize.x;
        adConfig.viewHeight = outSize.y;
        adConfig.viewWidth = outSize.x;
        adConfig.splashAdTimeOut = 5000;
        adConfig.setSplashActivity(OpenSDK.s_activity);
        adConfig.setSplashContainer(container);
        adConfig.sloganColor = Color.TRANSPARENT;

        return adConfig;
    }

    private static void doShowSplash(FrameLayout container) {
        MMAdConfig splashConfig = getSplashAdConfig(container);

        // The splash loader is created and onCreate is called before load. Both an error and a
        // dismissal remove the panel, while skip and click only log.
        s_splashAd = new MMAdSplash(OpenSDK.s_activity, splashId);
        s_splashAd.onCreate();

        s_splashAd.load(splashConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d(TAG, "SplashAD onAdShow");
            }

            @Override
            public void onError(MMAdError error) {
                Log.e(TAG, "SplashAD onAdFailed, message: " + error.toString());
                removeContainer(container, false);
            }

            @Override
            public void onAdSkip() {
                Log.d(TAG, "SplashAD onAdSkip");
            }

            @Override
            public void onAdDismissed() {
                removeContainer(container, true);
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "SplashAD onAdClick");
            }
        });
    }

    private static void hideRewardAd() {
        // Only drops the reference without destroying the ad, so the next show has to load a new
        // one.
        if (s_rewardVideo != null) {
            s_rewardVideo = null;
        }
    }

    private static MMAdConfig getRewardVideoAdConfig() {
        // Orientation follows the current configuration: anything other than landscape, including
        // undefined, asks for a vertical video.
        Configuration config = OpenSDK.s_activity.getResources().getConfiguration();
        Point outSize = getScreenXY();

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageHeight = outSize.y;
        adConfig.imageWidth = outSize.x;
        adConfig.viewHeight = outSize.y;
        adConfig.viewWidth = outSize.x;
        // The game receives the name "coin" in the reward callback; the count it receives comes
        // from s_rewardCount, not from this field.
        adConfig.rewardCount = 1;
        adConfig.rewardName = "coin";
        adConfig.setRewardVideoActivity(OpenSDK.s_activity);
        adConfig.videoOrientation = config.orientation != Configuration.ORIENTATION_LANDSCAPE ?
                MMAdConfig.Orientation.ORIENTATION_VERTICAL : MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;

        return adConfig;
    }

    private static void showReward(MMRewardVideoAd rewardObj) {
        // The count is reset before the listener is attached. On close, the game gets callback
        // type 3 with the count and "coin" only if completion or reward fired; an error sends 3
        // with -1. Closing early sends nothing, and close also calls hideVirtualButton on the
        // activity.
        s_rewardCount = 0;

        rewardObj.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd ad) {
                Log.d(TAG, "RewardAd onAdShown");
            }

            @Override
            public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                Log.e(TAG, "RewardAd onAdError");
                OpenSDK.invokeCallback(3, -1, "failed");
            }

            @Override
            public void onAdClosed(MMRewardVideoAd ad) {
                Log.d(TAG, "RewardAd onAdClosed");

                if (s_rewardCount != 0) {
                    OpenSDK.invokeCallback(3, s_rewardCount, "coin");
                }
                OpenSDK.s_activity.hideVirtualButton();
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd ad) {
                Log.d(TAG, "RewardAd onAdVideoSkipped");
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd ad) {
                Log.d(TAG, "RewardAd onAdVideoComplete");
                s_rewardCount = 1;
            }

            @Override
            public void onAdClicked(MMRewardVideoAd ad) {
                Log.d(TAG, "RewardAd onAdClicked");
            }

            @Override
            public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                Log.d(TAG, "RewardAd onAdReward");
                s_rewardCount = 1;
            }
        });
        rewardObj.showAd(OpenSDK.s_activity);
    }

    // Reward -on loaded but not show
    private static void preloadRewardAd() {
        // Drops any cached ad, then loads a new one and stores it without showing it. Failures and
        // empty loads only log, so a later showRewardAd loads on demand.
        if (TextUtils.isEmpty(rewardId)) {
            Log.e(TAG, "rewardId is null.");
            return;
        }

        hideRewardAd();
        MMAdRewardVideo adReward = new MMAdRewardVideo(OpenSDK.s_activity, rewardId);
        adReward.onCreate();
        adReward.load(getRewardVideoAdConfig(), new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                if (ad == null) {
                    Log.e(TAG, "Preload RewardAd failed to load: No Ad to Show");
                } else {
                    s_rewardVideo = ad;
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                Log.e(TAG, "Preload RewardAd failed to load: " + error.errorMessage);
            }
        });
    }

    // AdReward is one-shot `load` -> `show`
    private static void showRewardAd() {
        // An unexpired cached ad is shown at once. An expired one is dropped, and a fresh load
        // follows that is shown as soon as it arrives. A failed or empty load sends callback type
        // 3 with -1.
        if (s_rewardVideo != null) {
            if (!s_rewardVideo.isExpired()) {
                showReward(s_rewardVideo);
                return;
            } else {
                hideRewardAd();
            }
        }

        if (TextUtils.isEmpty(rewardId)) {
            Log.e(TAG, "rewardId is null.");
            return;
        }

        MMAdRewardVideo adReward = new MMAdRewardVideo(OpenSDK.s_activity, rewardId);
        adReward.onCreate();
        adReward.load(getRewardVideoAdConfig(), new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                if (ad == null) {
                    Log.e(TAG, "RewardAd failed to load: No Ad to Show");
                    OpenSDK.invokeCallback(3, -1, "failed");
                } else {
                    s_rewardVideo = ad;
                    showReward(s_rewardVideo);
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                Log.e(TAG, "RewardAd failed to load: " + error.errorMessage);
                OpenSDK.invokeCallback(3, -1, "failed");
            }
        });
    }

    // interstitial full screen
    private static void showFullAd(MMFullScreenInterstitialAd ad) {
        // The listener only logs, except on close, where it calls hideVirtualButton on the
        // activity. The interstitial sends nothing to the game.
        ad.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                Log.d(TAG, "fullscreen onAdShown");
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String message) {
                Log.d(TAG, "fullscreen onAdRenderFail");
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                Log.d(TAG, "fullscreen onAdClosed");
                OpenSDK.s_activity.hideVirtualButton();
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                Log.d(TAG, "fullscreen onAdClick");
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                Log.d(TAG, "fullscreen onAdVideoComplete");
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                Log.d(TAG, "fullscreen onAdVideoSkipped");
            }
        });
        ad.showAd(OpenSDK.s_activity);
    }

    private static MMAdConfig getFullScreenAdConfig() {
        // Uses the same full-screen sizing and orientation rule as the reward video config, with
        // the insert activity set for the interstitial.
        Configuration config = OpenSDK.s_activity.getResources().getConfiguration();
        Point outSize = getScreenXY();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = outSize.y;
        adConfig.imageWidth = outSize.x;
        adConfig.viewHeight = outSize.y;
        adConfig.viewWidth = outSize.x;
        adConfig.setInsertActivity(OpenSDK.s_activity);
        adConfig.videoOrientation = config.orientation != Configuration.ORIENTATION_LANDSCAPE ?
                MMAdConfig.Orientation.ORIENTATION_VERTICAL : MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
        return adConfig;
    }

    private static void do_showFullScreenAd() {
        // Reuses an unexpired preloaded interstitial. An expired one goes through
        // hideFullScreenAd, which destroys it and restamps prevFullTime, before a new load. The
        // new ad is stored and shown on arrival; a null ad is stored as null and not shown.
        MMFullScreenInterstitialAd interstitialAd = s_interstitialAd.getValue();
        if (interstitialAd != null) {
            if (!interstitialAd.isExpired()) {
                showFullAd(interstitialAd);
                return;
            }
            hideFullScreenAd();
        }

        if (fullId == null || fullId.isEmpty()) {
            Log.e(TAG, "fullId is null.");
            return;
        }

        MMAdConfig config = getFullScreenAdConfig();
        MMAdFullScreenInterstitial interstitial = new MMAdFullScreenInterstitial(OpenSDK.s_activity, fullId);
        interstitial.onCreate();
        interstitial.load(config, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                Log.d(TAG, "Preload fullscreen onAdLoaded: " + (ad == null ? "No Ad to show" : "Got Ad"));
                s_interstitialAd.setValue(ad);

                if (ad != null) {
                    showFullAd(ad);
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError adError) {
                Log.e(TAG, "fullscreen onAdFailed: " + adError.toString());

                s_interstitialAd.setValue(null);
            }
        });
    }

    private static void showFullScreenAd() {
        // Throttle measured in seconds. For example, with a last stamp of 1000.0, a call at 1020.5
        // gives 20.5 < 30 and is refused, while a call at 1031.0 is accepted and becomes the new
        // stamp. The stamp is set before loading, so a failed load still blocks the next 30
        // seconds.
        double currentTimeStamp = System.currentTimeMillis() / 1000.0;

        if (currentTimeStamp - prevFullTime < 30.0) {
            Log.e(TAG, "full time is too frequent");
            return;
        } else {
            prevFullTime = currentTimeStamp;
        }

        try {
            do_showFullScreenAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void hideFullScreenAd() {
        // Destroys the held interstitial and clears it. Destroying restamps prevFullTime, so a
        // show is refused for 30 seconds afterwards; because preloadFullScreenAd calls this first,
        // a preload that replaces a held ad starts that wait too.
        try {
            MMFullScreenInterstitialAd interstitialAd = s_interstitialAd.getValue();
            if (interstitialAd != null) {
                prevFullTime = System.currentTimeMillis() / 1000.0;
                interstitialAd.onDestroy();
            }

            s_interstitialAd.setValue(null);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    private static void do_preloadFullScreenAd() {
        // Same load as do_showFullScreenAd, but it only stores the result. A later show uses the
        // stored ad if it has not expired.
        if (fullId == null || fullId.isEmpty()) {
            Log.e(TAG, "fullId is null.");
            return;
        }

        MMAdConfig config = getFullScreenAdConfig();
        MMAdFullScreenInterstitial interstitial = new MMAdFullScreenInterstitial(OpenSDK.s_activity, fullId);
        interstitial.onCreate();
        interstitial.load(config, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                Log.d(TAG, "Preload fullscreen onAdLoaded: " + (ad == null ? "No Ad to show" : "Got Ad"));
                s_interstitialAd.setValue(ad);
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                Log.e(TAG, "Preload fullscreen onAdFailed: " + error.toString());

                s_interstitialAd.setValue(null);
            }
        });
    }


    private static void preloadFullScreenAd() {
        try {
            // The held ad is cleared before the new load, so s_interstitialAd stays null until the
            // load callback fires.
            hideFullScreenAd();
            do_preloadFullScreenAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Banner show and hide need to be integrated with WindowManager
    private static double prevBannerTime = 0;

    private static void showBannerAd() {
        // Same 30-second throttle as interstitials, stamped before anything else. hideBannerAd
        // restamps it whenever a banner object existed, so the wait also counts from the last
        // hide.
        double currentTimeStamp = System.currentTimeMillis() / 1000.0;

        if (currentTimeStamp - prevBannerTime < 30.0) {
            Log.e(TAG, "banner time is too frequent");
            return;
        } else {
            prevBannerTime = currentTimeStamp;
        }
        // Check Permissions
        checkPermissions();
        // Removes any current banner and panel, so at most one banner panel exists. Because this
        // leaves s_container null, the block below always creates a new panel.
        hideBannerAd();

        if (bannerId == null || bannerId.isEmpty()) {
            Log.e(TAG, "bannerId is null.");
            return;
        }

        if (s_wm == null) {
            s_wm = (WindowManager) OpenSDK.s_activity.getSystemService(Context.WINDOW_SERVICE);
        }

        // The panel starts at the bottom (code 4) and moves to bannerPos once the banner reports
        // onAdShow.
        if (s_container == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            s_container = new FrameLayout(OpenSDK.s_activity);
            s_wm.addView(s_container, params);

            updateAdView(4);
        }

        try {
            s_container.removeAllViews();
            getScreenXY();

            // Banner sizes are fixed values (image 640x320, view 600x90) and do not depend on the
            // screen.
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.imageHeight = 320;
            adConfig.imageWidth = 640;
            adConfig.viewHeight = 90;
            adConfig.viewWidth = 600;
            adConfig.setBannerContainer(s_container);
            adConfig.setBannerActivity(OpenSDK.s_activity);

            MMAdBanner banner = new MMAdBanner(OpenSDK.s_activity, bannerId);
            banner.onCreate();
            banner.load(adConfig, new MMAdBanner.BannerAdListener() {
                @Override
                public void onBannerAdLoadError(MMAdError error) {
                    Log.e(TAG, "BannerAd onAdFailed: " + error.toString());
                }

                @Override
                public void onBannerAdLoaded(List<MMBannerAd> list) {
                    Log.d(TAG, "BannerAd onAdLoaded " + list);

                    // An empty list leaves the empty panel attached until the next hide.
                    if (list.size() <= 0) {
                        return;
                    }

                    // Taking the first banner and showing it are posted to the UI thread, as is
                    // the later position update.
                    OpenSDK.s_activity.runOnUiThread(() -> {
                        s_bannerAd = list.get(0);
                        s_bannerAd.show(new MMBannerAd.AdBannerActionListener() {

                            @Override
                            public void onAdShow() {
                                OpenSDK.s_activity.runOnUiThread(() -> {
                                    updateAdView(bannerPos);
                                });
                            }

                            @Override
                            public void onAdRenderFail(int errorCode, String msg) {
                            }

                            @Override
                            public void onAdDismissed() {
                            }

                            @Override
                            public void onAdClicked() {
                            }
                        });
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position codes: 0 center, 1 top, 2 top-start, 3 top-end, 4 bottom, 5 bottom-start, 6
     * bottom-end. Any other value keeps the default gravity of 0. s_wm is set by showBannerAd;
     * once hideBannerAd has removed the container (as onStop does while a banner load is still in
     * flight), there is nothing to place.
     */
    static void updateAdView(int position) {
        if (s_container == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        switch (position) {
            case 0:
                params.gravity = Gravity.CENTER;
                break;
            case 1:
                params.gravity = Gravity.TOP;
                break;
            case 2:
                params.gravity = Gravity.START | Gravity.TOP;
                break;
            case 3:
                params.gravity = Gravity.END | Gravity.TOP;
                break;
            case 4:
                params.gravity = Gravity.BOTTOM;
                break;
            case 5:
                params.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case 6:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            default:
                break;
        }
        // Replaces the panel's whole layout params. With width MATCH_PARENT and height
        // WRAP_CONTENT, a top or bottom gravity pins a full-width strip.
        s_wm.updateViewLayout(s_container, params);
    }

    private static void hideBannerAd() {
        // prevBannerTime is stamped only when a banner object existed. A destroy failure is
        // logged, and the reference is still cleared.
        if (s_bannerAd != null) {
            prevBannerTime = System.currentTimeMillis() / 1000.0;

            try {
                s_bannerAd.destroy();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            s_bannerAd = null;
        }

        if (s_container != null) {
            // The panel is emptied, then detached from the window manager, then forgotten.
            s_container.removeAllViews();

            if (s_wm != null) {
                s_wm.removeView(s_container);
            }

            // 不提前s_container设为null， 第二次调用 Banner 时不会被调用到
            s_container = null;
        }
    }

    private static void checkPermissions() {
    }

    private static Point getScreenXY() {
        // Below API 17, getSize returns the size without system decorations. From API 17 on,
        // getRealSize returns the full physical size, e.g. 1080x2400 including the bars.
        if (s_wm == null) {
            s_wm = (WindowManager) OpenSDK.s_activity.getSystemService(Context.WINDOW_SERVICE);
        }
        Display disp = s_wm.getDefaultDisplay();

        Point outSize = new Point();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            disp.getSize(outSize);
        } else {
            disp.getRealSize(outSize);
        }

        return outSize;
    }
}
