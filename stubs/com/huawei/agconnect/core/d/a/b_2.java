// Stand-in for the AGConnect credentials service's token result, at the name the SDK imports.
package com.huawei.agconnect.core.d.a;

public class b_2 {
    private final String token;
    private final long expiry;

    public b_2(String token, long expiry) {
        this.token = token;
        this.expiry = expiry;
    }

    /** The token text. */
    public String a() {
        return token;
    }

    /** When the token expires, in milliseconds since the epoch. */
    public long b() {
        return expiry;
    }
}
