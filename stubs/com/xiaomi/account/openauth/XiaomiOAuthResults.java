// Stand-in for the OAuth SDK's results; toString lists the fields as "name":"value" pairs.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String code;

    XiaomiOAuthResults(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\"code\":\"" + code + "\"";
    }
}
