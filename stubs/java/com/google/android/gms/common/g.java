// Stand-in for obfuscated GooglePlayServicesUtil: the services count as present (code 0).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;

public final class g {
    private g() {
    }

    public static int a(Context context) {
        return 0;
    }

    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Play services error " + errorCode).create();
    }

    public static PendingIntent a(int errorCode, Context context, int requestCode) {
        return null;
    }

    public static boolean b(int errorCode) {
        return false;
    }
}
