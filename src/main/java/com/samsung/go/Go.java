package com.samsung.go;

import android.app.Application;
import android.content.Context;

/** The application: one instance per process, reached from any context. */
public class Go extends Application {

    public static Go get(Context context) {
        return (Go) context.getApplicationContext();
    }

    public static Go getInstance(Context context) {
        return get(context);
    }
}
