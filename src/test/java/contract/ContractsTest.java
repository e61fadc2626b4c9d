package contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
    private static final String PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void requestMultiplePermissions() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        String[] both = {Manifest.permission.VIBRATE, Manifest.permission.CAMERA};
        Intent request = contract.createIntent(context, both);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(both[1], request.getStringArrayExtra(PERMISSIONS)[1]);

        assertTrue(contract.getSynchronousResult(context, new String[0]).getValue().isEmpty());
        shadowOf(context).grantPermissions(Manifest.permission.VIBRATE);
        assertNull(contract.getSynchronousResult(context, both));
        Map<String, Boolean> granted = contract.getSynchronousResult(context, new String[]{both[0]}).getValue();
        assertEquals(Map.of(both[0], true), granted);

        Intent result = new Intent().putExtra(PERMISSIONS, both)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[]{0, -1});
        assertEquals(Map.of(both[0], true, both[1], false), contract.parseResult(Activity.RESULT_OK, result));
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, result).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, null).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, new Intent()).isEmpty());
    }

    @Test
    public void startActivityForResult() {
        StartActivityForResult contract = new StartActivityForResult();
        Intent input = new Intent("open");
        assertSame(input, contract.createIntent(context, input));
        assertNull(contract.getSynchronousResult(context, input));
        ActivityResult result = contract.parseResult(Activity.RESULT_OK, input);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(input, result.getData());
    }

    @Test
    public void startIntentSenderForResult() {
        StartIntentSenderForResult contract = new StartIntentSenderForResult();
        PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        IntentSenderRequest request = new IntentSenderRequest(pending.getIntentSender());
        Intent intent = contract.createIntent(context, request);
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", intent.getAction());
        assertSame(request, intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST"));
        ActivityResult result = contract.parseResult(Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertNull(result.getData());
    }
}
