package contract;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

/**
 * An {@link ActivityResultContract} that takes an {@link Intent} as an input and returns
 * an {@link ActivityResult} as output. The input is the raw
 * {@link Intent} used to launch an Activity and the {@link ActivityResult} returned
 * holds the result code and data the Activity returned.
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    public static final Companion Companion = new Companion(null);

    /**
     * {@inheritDoc}
     *
     * @param input the {@link Intent} that launches the Activity
     */
    @Override
    public Intent createIntent(Context context, Intent input) {
        // The caller's intent is launched unchanged, and the context is ignored.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // The result code and the data intent pass through untouched, including a null intent.
        return new ActivityResult(resultCode, intent);
    }


    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
