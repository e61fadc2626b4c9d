/*
 * Maps an array of permission names to a launch intent, and maps the returned result to a map from
 * permission to a granted flag. Before launching, getSynchronousResult returns a ready result when
 * the input is empty or every permission is already granted, and otherwise returns null so the
 * request goes ahead. parseResult pairs the permission names and grant codes carried as extras in
 * the returned intent.
 */
package contract;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

/**
 * An {@link ActivityResultContract} for requesting a set of permissions.
 * <p>
 * If every permission is already granted, the result is returned synchronously
 * without launching the request.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    /**
     * Holds buildIntent, which createRequestIntent uses to build the launch intent.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * {@inheritDoc}
     *
     * @param input array containing all the permissions to request
     */
    @Override
    public Intent createIntent(Context context, String[] input) {
        return createRequestIntent(context, input);
    }

    public Intent createRequestIntent(Context context,
                         String[] input) {
        // The context is not needed, because the intent carries only the action and the permission
        // array.
        return Companion.buildIntent(input);
    }

    /**
     * {@inheritDoc}
     *
     * @param input array containing all the permissions to check
     */
    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(
        Context context,
        String[] input) {

        return checkPermissions(context, input);
    }

    public SynchronousResult<Map<String, Boolean>> checkPermissions(Context context,
                                                      String[] input)  {
        // An empty array gives an empty map at once, so no request is launched.
        if (input.length == 0) {
            return new SynchronousResult<>(MapsKt.emptyMap());
        }

        for (String permission : input) {
            // A single permission that is not granted is enough to return null, and then the whole
            // array is requested.
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

        // The capacity is mapCapacity(n), raised to at least 16. The LinkedHashMap keeps the input
        // order, and every value is true.
        Map<String, Boolean> output = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
        for (String permission : input) {
            output.put(permission, true);
        }

        return new SynchronousResult<>(output);
    }

    /**
     * {@inheritDoc}
     *
     * @return {@linkplain Map map} of permission/grant result of all requested permissions
     */
    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A cancelled or failed launch gives an empty map, not a map of false values.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }

        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

        // If either extra is missing, the result is empty even when the other extra is present.
        if (grantResults == null || permissions == null) {
            return MapsKt.emptyMap();
        }

        Collection<Boolean> granted = new ArrayList<>(grantResults.length);

        // Any code other than PERMISSION_GRANTED, such as a denial, becomes false.
        for (int grantResult : grantResults) {
            granted.add(grantResult == PackageManager.PERMISSION_GRANTED);
        }

        // Null permission names are dropped before zipping, and zip stops at the shorter list, so
        // permissions [A, null, B] with grant codes [0, -1] give {A=true, B=false}.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), granted));
    }


    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Intent buildIntent(String[] input) {
            // parseResult reads the permissions back under this same extra key.
            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        }

    }
}
