/*
 * Fragment whose back-key hook never consumes the key: handleBack always returns false.
 */
package com.samsung.go.screens.startup;

import android.app.Fragment;

/** A content fragment of MainScreen. */
public class StartupFragment extends Fragment {

    /** True when the fragment used the back key. */
    public boolean handleBack() {
        return false;
    }
}
