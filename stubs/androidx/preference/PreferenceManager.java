// Stand-in for the AndroidX PreferenceManager: the framework's default preferences file.
package androidx.preference;

public final class PreferenceManager {
    private PreferenceManager() {}
    @SuppressWarnings("deprecation")
    public static android.content.SharedPreferences getDefaultSharedPreferences(android.content.Context c) { return android.preference.PreferenceManager.getDefaultSharedPreferences(c); }
}
