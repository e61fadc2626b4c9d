// Stand-in for the AndroidX ContextCompat: hands on to the framework Context.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextCompat {
    private ContextCompat() {}
    public static int checkSelfPermission(Context c, String p) { return c.checkPermission(p, android.os.Process.myPid(), android.os.Process.myUid()); }
    public static int getColor(Context c, int id) { return c.getColor(id); }
    public static Drawable getDrawable(Context c, int id) { return c.getDrawable(id); }
}
