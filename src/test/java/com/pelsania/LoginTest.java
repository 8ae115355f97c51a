package com.pelsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.OpenSDK;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Jobs 1 to 3: plug-in init, login and user info, real-name check. */
public class LoginTest extends PluginTest {
    static final String VERIFIED = "-1,0,msgNameVerifyAlready";
    static final String LOGGED_IN = "0,0,登录成功";

    File tokenFile() {
        return new File(app.get().getFilesDir().getAbsolutePath() + "token_" + APP_KEY + ".json");
    }

    @Test
    public void initCachesAccountAndReportsVerifiedUser() throws Exception {
        initVerified(4, "r1");

        assertTrue(Xiaomi.isLogined());
        JSONObject user = new JSONObject(Xiaomi.getUserInfo());
        assertEquals(UID, user.getString("unionid"));
        assertEquals("Player", user.getString("nickName"));
        assertTrue(logged("MiMoNewSdk", "personalized ads on"));
        // Init registers exactly one activity callback, since restartProcess cleared any earlier
        // ones.
        assertEquals(1, OpenSDK.s_activityCallbacks.size());
    }

    @Test
    public void configMissingKeyStartsNothing() throws Exception {
        // Renaming appKey to key makes the config incomplete. Init must then register no callback
        // and start no ad SDK; await(() -> true) returns without running the looper.
        Xiaomi.initPlugin(config(4, "r1").replace("\"appKey\"", "\"key\""));
        await(() -> true);

        assertFalse(Xiaomi.isLogined());
        assertFalse(logged("MiMoNewSdk", "init"));
        assertTrue(OpenSDK.s_activityCallbacks.isEmpty());
    }

    @Test
    public void loginWithCachedProfileAnswersAtOnce() throws Exception {
        initVerified(4, "r1");

        Xiaomi.login();
        assertEquals(LOGGED_IN, received.get(received.size() - 1));
        // With a valid cached session, login answers synchronously and needs no OAuth code.
        assertFalse(logged("XiaomiOAuthorize", "code"));
    }

    @Test
    public void realNameCallbackOnlyForVerifiedUser() throws Exception {
        initVerified(4, "r1");
        Xiaomi.verifyRealName();
        assertEquals(List.of(VERIFIED), received);

        restartProcess();
        received.clear();
        // 409 makes the agent report the user as not verified. Init still logs the user in, but
        // sends no real-name callback.
        agent.setAdult(UID, 409);
        Xiaomi.initPlugin(config(4, "r1"));
        await(() -> logged("Xiaomi", "VerifySession OK"));
        Xiaomi.verifyRealName();
        assertTrue(received.isEmpty());
        assertTrue(Xiaomi.isLogined());
    }

    /** A failed session check clears the session; login then goes through OAuth and the agent. */
    void loginAfterFailedSessionCheck() throws Exception {
        // A lifetime of 0 is expected to make the session check fail, as the await below confirms.
        MiCommplatform.setSessionLifetime(0);
        Xiaomi.initPlugin(config(4, "r1"));
        await(() -> logged("Xiaomi", "VerifySession Fail"));
        Xiaomi.login();
        await(() -> received.contains(LOGGED_IN));
    }

    @Test
    public void failedSessionCheckSendsLoginThroughOAuth() throws Exception {
        loginAfterFailedSessionCheck();

        assertFalse(received.contains(VERIFIED));
        assertTrue(logged("XiaomiOAuthorize", "code"));
        assertTrue(new JSONObject(Files.readString(tokenFile().toPath())).has("refresh_token"));
        JSONObject user = new JSONObject(Xiaomi.getUserInfo());
        assertEquals(UID, user.getString("unionid"));
        assertEquals("https://agent.example/icon/" + UID + ".png", user.getString("avatarUrl"));
        assertEquals("Player", user.getString("nickName"));
        assertTrue(user.getInt("sex") >= 0 && user.getInt("sex") <= 2);
        // The profile is expected to carry an empty token plus fixed osType and platform values;
        // avatarUrl comes from the agent's miliaoIcon.
        assertEquals("", user.getString("token"));
        assertEquals("android", user.getString("osType"));
        assertEquals("xiaomi", user.getString("platform"));
    }

    @Test
    public void savedRefreshTokenLogsInWithoutOAuth() throws Exception {
        loginAfterFailedSessionCheck();
        String saved = new JSONObject(Files.readString(tokenFile().toPath())).getString("refresh_token");

        restartProcess();
        ShadowLog.clear();
        received.clear();
        // The second run is a new process. The saved refresh token must be used instead of an
        // OAuth grant, and because the agent accepts each refresh token once, a new one must be
        // saved.
        loginAfterFailedSessionCheck();

        assertFalse(logged("XiaomiOAuthorize", "code"));
        assertNotEquals(saved, new JSONObject(Files.readString(tokenFile().toPath())).getString("refresh_token"));
        assertTrue(Xiaomi.isLogined());
    }

    @Test
    public void unknownRefreshTokenFallsBackToOAuth() throws Exception {
        // The agent rejects a refresh token it never issued, and the plug-in is expected to fall
        // back to OAuth.
        Files.write(tokenFile().toPath(), "{\"refresh_token\":\"not-issued\"}".getBytes(StandardCharsets.UTF_8));
        loginAfterFailedSessionCheck();

        assertTrue(logged("XiaomiOAuthorize", "code"));
    }
}
