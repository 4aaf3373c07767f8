// Stand-in for obfuscated Play Services ConnectionResult: b() is the error code.
package com.google.android.gms.common;

public class a_2 {
    private final int code;

    public a_2(int code) {
        this.code = code;
    }

    public int b() {
        return code;
    }
}
