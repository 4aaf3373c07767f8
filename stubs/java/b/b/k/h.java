// Stand-in for AppCompat's obfuscated activity class (b.b.k.h): hands on to android.app.Activity.
package b.b.k;

import android.app.Activity;

public class h extends Activity {

    /** The back dispatcher; a() ends in the activity's default back behaviour. */
    public final f f = new f(this);

    /** The action bar, or null when the window has none. */
    public a h() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }

    void defaultBack() {
        super.onBackPressed();
    }
}
