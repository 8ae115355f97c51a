// Stand-in for the OAuth SDK's pending result.
package com.xiaomi.account.openauth;

public interface XiaomiOAuthFuture<V> {
    V getResult() throws Exception;
}
