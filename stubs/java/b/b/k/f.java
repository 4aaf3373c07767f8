// Stand-in for the type of AppCompat's obfuscated field h.f, its back dispatcher.
package b.b.k;

public class f {

    private final h activity;

    f(h activity) {
        this.activity = activity;
    }

    /** Runs the activity's default back behaviour, not an override of onBackPressed. */
    public void a() {
        activity.defaultBack();
    }
}
