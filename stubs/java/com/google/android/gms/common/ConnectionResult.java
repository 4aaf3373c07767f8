// Stand-in for Play Services ConnectionResult: the error code of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int code;

    public ConnectionResult(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
