// Stand-in for the AndroidX IntentSenderRequest: a parcelable IntentSender.
package androidx.activity.result;

import android.content.IntentSender;
import android.os.Parcel;

public final class IntentSenderRequest implements android.os.Parcelable {
    private final IntentSender sender;
    public IntentSenderRequest(IntentSender s) { sender = s; }
    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int f) { IntentSender.writeIntentSenderOrNullToParcel(sender, p); }
    public static final Creator<IntentSenderRequest> CREATOR = new Creator<IntentSenderRequest>() {
        @Override public IntentSenderRequest createFromParcel(Parcel p) { return new IntentSenderRequest(IntentSender.readIntentSenderOrNullFromParcel(p)); }
        @Override public IntentSenderRequest[] newArray(int n) { return new IntentSenderRequest[n]; }
    };
}
