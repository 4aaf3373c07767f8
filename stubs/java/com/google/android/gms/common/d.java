// Stand-in for obfuscated Play Services OnConnectionFailedListener.
package com.google.android.gms.common;

public interface d {
    void onConnectionFailed(a_2 result);
}
