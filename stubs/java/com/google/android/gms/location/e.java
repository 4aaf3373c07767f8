// Stand-in for obfuscated Play Services Geofence: f() is the request id.
package com.google.android.gms.location;

public interface e {
    String f();
}
