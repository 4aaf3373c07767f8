package com.samsung.go;

import android.database.DataSetObservable;

/** Tells its observers that the stored feeds changed (notifyChanged). */
public class FeedSync extends DataSetObservable {
}
