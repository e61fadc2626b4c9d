// Stand-in for the AndroidX ActivityCompat: hands on to the framework Activity.
package androidx.core.app;

public final class ActivityCompat {
    private ActivityCompat() {}
    public static void requestPermissions(android.app.Activity a, String[] p, int code) { a.requestPermissions(p, code); }
}
