// Stand-in for obfuscated Play Services ConnectionCallbacks.
package com.google.android.gms.common;

import android.os.Bundle;

public interface c {
    void onConnected(Bundle bundle);

    void onDisconnected();
}
