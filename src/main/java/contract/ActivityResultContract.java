package contract;

import android.content.Context;
import android.content.Intent;

/**
 * An {@link ActivityResultContract} maps an input to the {@link Intent} that launches an
 * activity, and maps the result code and data the activity returns to an output.
 * <p>
 * Besides mapping an input to an intent ({@link #createIntent(Context, Object)})
 * and a result code/intent to an output ({@link #parseResult(int, Intent)}), a contract can
 * return a result without launching the activity ({@link #getSynchronousResult(Context, Object)}).
 *
 * @param <I> Type of the input required to launch the activity for result.
 * @param <O> Type of the result produced by this contract.
 */
public abstract class ActivityResultContract<I, O> {

    /**
     * Creates an intent for a given {@link I input}.
     *
     * @param context The Context of the callers activity.
     * @param input   The {@link I input} for this request.
     * @return Intent that launches the activity.
     */
    public abstract Intent createIntent(Context context, I input);

    /**
     * Given {@code resultCode} and {@link Intent}, convert to an output value.
     *
     * @param resultCode The integer result code returned by the child activity.
     *
     * @param intent An Intent, which can return result data to the caller
     * (various data can be attached to Intent "extras").
     */
    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * A synchronous alternative that can be used as a shortcut sometimes.
     * <p>
     * A return value of null means that the activity has to be launched.
     * A non null value is the result itself.
     * <p>
     * The default returns null.
     *
     * @param context Context
     * @param input Launching input
     * @return A synchronous result
     * @see SynchronousResult
     */
    public SynchronousResult<O> getSynchronousResult(
        Context context,
        I input
    ) {
        // A null return tells the caller to launch the activity. Subclasses override this only
        // when they can sometimes answer without launching.
        return null;
    }

    /**
     * A synchronous result value that can be passed down from {@link #getSynchronousResult}.
     * @param <T> The result type
     */
    public static final class SynchronousResult<T> {
        /**
         * Stored as given and may be null. A wrapper holding null still counts as an answer,
         * unlike getSynchronousResult returning null.
         */
        private final T mValue;

        public SynchronousResult(T value) {
            this.mValue = value;
        }

        /**
         * Returns the value of the synchronous result.
         * @return value
         */
        public T getValue() {
            return mValue;
        }
    }
}
