package contract;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

/**
 * An {@link ActivityResultContract} that takes an {@link IntentSenderRequest}
 * as an input and returns an {@link ActivityResult} as output. The request is passed
 * as an extra of the launch {@link Intent} and the {@link ActivityResult}
 * returned holds the result code and data the Activity returned.
 */
public final class StartIntentSenderForResult
        extends ActivityResultContract<IntentSenderRequest, ActivityResult> {
    public static final Companion Companion = new Companion(null);

    /**
     * {@inheritDoc}
     *
     * @param input the {@link IntentSenderRequest} to launch
     */
    @Override
    public Intent createIntent(Context context, IntentSenderRequest input) {
        // The request is not launched directly. It travels as an extra under this action, so
        // whatever launches this intent must use the same action and extra keys.
        return new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // As in StartActivityForResult, the result code and data are wrapped without any checks.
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
