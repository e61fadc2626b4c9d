// Stand-in for the AndroidX ResourcesCompat: hands on to the framework Resources.
package androidx.core.content.res;

import android.content.res.Resources;

public final class ResourcesCompat {
    private ResourcesCompat() {}
    public static android.graphics.drawable.Drawable getDrawable(Resources r, int id, Resources.Theme t) { return r.getDrawable(id, t); }
}
