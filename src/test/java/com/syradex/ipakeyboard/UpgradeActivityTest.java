package com.syradex.ipakeyboard;

import static org.junit.Assert.*;

import android.content.Intent;
import androidx.preference.PreferenceManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upgrade panel against the Play Billing stand-in, which answers unpaid unless a test adds a purchase. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private static final String PRODUCT = "ipakeyboard.upgrade.01";

    @Before
    @After
    public void clearPurchases() {
        BillingClient.clearTestPurchases();
    }

    private static UpgradeActivity start(boolean reset) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class)
                .putExtra("reset", reset);
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
    }

    private static boolean upgraded(UpgradeActivity a) {
        return PreferenceManager.getDefaultSharedPreferences(a).getBoolean("upgrade_enabled", false);
    }

    @Test
    public void unpaidUpgradeRecordsNothingAndCancelCloses() {
        UpgradeActivity a = start(false);
        a.findViewById(R.id.upgrade).performClick();
        assertFalse(upgraded(a));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void earlierPurchaseUnlocksAtStart() {
        BillingClient.addTestPurchase(PRODUCT);
        UpgradeActivity a = start(false);
        assertTrue(upgraded(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void purchaseDuringUpgradeIsAcknowledgedAndUnlocks() {
        UpgradeActivity a = start(false);
        assertFalse(upgraded(a));
        Purchase p = BillingClient.addTestPurchase(PRODUCT);
        a.findViewById(R.id.upgrade).performClick();
        assertTrue(p.isAcknowledged());
        assertTrue(upgraded(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void resetRecordsNoPurchase() {
        Purchase p = BillingClient.addTestPurchase(PRODUCT);
        UpgradeActivity a = start(true);
        assertFalse(upgraded(a));
        a.findViewById(R.id.upgrade).performClick();
        // The purchase is acknowledged, but with "reset" nothing is recorded and the panel stays.
        assertTrue(p.isAcknowledged());
        assertFalse(upgraded(a));
        assertFalse(a.isFinishing());
    }
}
