// Stand-in for the Xiaomi account OAuth SDK: the user grants at once and a fresh code comes back.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class XiaomiOAuthorize {
    private long appId;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    /**
     * The redirect URL is ignored here; the real SDK sends it with the authorization request.
     */
    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scopes) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        String code = appId + "-" + UUID.randomUUID();
        Log.d("XiaomiOAuthorize", "granted a code for app " + appId);
        return () -> new XiaomiOAuthResults(code);
    }
}
