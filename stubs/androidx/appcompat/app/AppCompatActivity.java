// Stand-in for the AndroidX AppCompatActivity: a plain framework Activity.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {}
