// Stand-in for AppCompat's obfuscated action bar (b.b.k.a): hands on to android.app.ActionBar.
package b.b.k;

import android.app.ActionBar;

public class a {

    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Subtitle. */
    public void a(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    /** Icon. */
    public void b(int resId) {
        bar.setIcon(resId);
    }

    /** Shows the home area (icon). */
    public void d(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }

    /** Shows home as up. */
    public void c(boolean up) {
        bar.setDisplayHomeAsUpEnabled(up);
    }

    /** Up indicator. */
    public void a(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }
}
