// Stand-in for the AndroidX ActivityResult: a result code and its data.
package androidx.activity.result;

public final class ActivityResult {
    private final int code; private final android.content.Intent data;
    public ActivityResult(int resultCode, android.content.Intent data) { code = resultCode; this.data = data; }
    public int getResultCode() { return code; }
    public android.content.Intent getData() { return data; }
}
