/*
 * Runs the purchase screen for one in-app product and records a completed purchase as the boolean
 * upgrade_enabled in the default shared preferences. onCreate builds the billing client and
 * connects, and once setup succeeds, existing purchases are queried so that a matching one unlocks
 * the upgrade at once. A tap on the pay button queries product details, and their listener
 * launches the billing flow. The new purchase then arrives in onPurchasesUpdated, is acknowledged,
 * and unlocks the upgrade when acknowledgement succeeds and the purchase is in the purchased
 * state. Unlocking writes the flag and finishes the activity unless the activity was started with
 * the reset extra.
 */
package com.syradex.ipakeyboard;


import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 *  UpgradeActivity handles the "upgrade your IME" panel. This is also where
 *  the in-app purchases code lives.
 */
public final class UpgradeActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Product id for our one and only premium upgrade.
     */
    private final String productId;
    /**
     * tag used in log messages.
     */
    private final String tag;
    /**
     * in-app billing client object.
     */
    private BillingClient billingClient;
    /**
     * Launches the billing flow once the product details have arrived.
     */
    private final ProductDetailsResponseListener productDetailsListener = (ProductDetailsResponseListener) (billingResult, productDetailsList) -> UpgradeActivity.onProductDetailsResponse(this, billingResult, productDetailsList);

    /**
     * SharedPreferences that we use to persist whether the user has upgraded..
     */
    private SharedPreferences sharedPreferences;

    /**
     * We use this to track whether we're initialised.
     */
    private boolean initialized;

    /**
     * Whether the activity was started with the "reset" extra. Then no purchase is recorded.
     */
    private boolean resetRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade);

        // The same preferences that unlockUpgrade writes, so this must be set before any billing
        // callback can reach it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Intrinsics.checkNotNull(sharedPreferences);
        sharedPreferences.getBoolean("upgrade_enabled", false);

        this.initialized = true;
        // This is read before billing setup starts, so every purchase callback sees the final
        // value.
        this.resetRequested = getIntent().getBooleanExtra("reset", false);

        // The client must exist before startConnection runs, because that method reads
        // billingClient and throws if it is unset.
        setupBillingClient();
        startConnection();
    }

    /**
     * We must also clean up and release in-app billing client service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened in onCreate, and billingClient is always assigned
        // by then.
        endConnection();
    }

    /**
     * repsonds to user action (cancel).
     */
    public final void closeDialog(View view) {
        // Closes the screen and leaves the stored upgrade flag unchanged.
        finish();
    }

    /**
     * repsonds to user action (pay).
     */
    public final void startPurchase(View view) {
        // If setupBillingClient has not run, reading billingClient raises an
        // uninitialized-property exception instead of returning null.
        BillingClient client = billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            client = null;
        }
        // The product query runs only when the client's isReady() check passes. Otherwise the tap does
        // nothing and shows no message.
        if (client.isReady()) {
            // Starts the asynchronous chain: productDetailsListener receives the details and
            // launches the billing flow from them.
            queryProductDetails();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Response code 0 is OK. Only the first purchase in the list is acknowledged, and a null
        // or empty list does nothing.
        if (billingResult.getResponseCode() == 0 && list != null && !list.isEmpty()) {
            acknowledgePurchase((Purchase) list.get(0));
        }
    }

    private final void acknowledgePurchase(Purchase purchase) {
        // Null purchases, and purchases that are already acknowledged, are skipped.
        if (purchase != null && !purchase.isAcknowledged()) {
            // The acknowledgement is identified by the purchase token alone.
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            Intrinsics.checkNotNullExpressionValue(acknowledgePurchaseParams, "build(...)");
            BillingClient billingClient = this.billingClient;
            if (billingClient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                billingClient = null;
            }

            // The result arrives asynchronously, and onAcknowledged checks both that result and
            // the purchase state before unlocking.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) -> UpgradeActivity.onAcknowledged(purchase, this, billingResult));
        }
    }

    /**
     * This static helper receives the purchase and the activity captured by the acknowledgement
     * callback.
     */
    private static final void onAcknowledged(Purchase purchase, UpgradeActivity activity, BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(purchase, "$it");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "res");
        // The upgrade is unlocked only when the response code is 0 and the purchase's state is
        // 1 (purchased). Any other combination leaves it locked.
        if (billingResult.getResponseCode() == 0 && purchase.getPurchaseState() == 1) {
            activity.unlockUpgrade();
        }
    }

    private final void finishActivity() {
        finish();
    }

    /**
     * The billing library calls this with the product details query result. It builds a one-item
     * BillingFlowParams from the first entry in the list and launches the purchase UI on top of
     * this activity.
     */
    private static final void onProductDetailsResponse(UpgradeActivity activity, BillingResult billingResult, List productDetailsList) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(productDetailsList, "productDetailsList");

        Log.d(activity.tag, productDetailsList.toString());

        // Only the first returned product is used, which matches the single product id the query
        // asks for.
        List productDetailsParamsList = (List) CollectionsKt.listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails((ProductDetails) productDetailsList.get(0)).build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        Intrinsics.checkNotNullExpressionValue(billingFlowParams, "build(...)");
        BillingClient billingClient = activity.billingClient;
        if (billingClient == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            billingClient = null;
        }

        // launchBillingFlow only reports whether the flow started. The purchase itself is
        // delivered later through onPurchasesUpdated.
        BillingResult response = billingClient.launchBillingFlow(activity, billingFlowParams);
        Intrinsics.checkNotNullExpressionValue(response, "launchBillingFlow(...)");
        int responseCode = response.getResponseCode();

        // A non-zero code is only logged, and the user sees no message from this method.
        Log.d(activity.tag, responseCode == 0 ? "Billing OK" : "Billing Error: " + response.getDebugMessage());
    }

    /**
     * Builds a details query for the single product id with type "inapp", meaning a one-time
     * product, and sends the answer to productDetailsListener.
     */
    private final void queryProductDetails() {
        QueryProductDetailsParams.Builder productDetailsParamsList = QueryProductDetailsParams.newBuilder();
        Intrinsics.checkNotNullExpressionValue(productDetailsParamsList, "newBuilder(...)");
        List productList = new ArrayList();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(this.productId).setProductType("inapp").build();

        Intrinsics.checkNotNullExpressionValue(product, "build(...)");
        productList.add(product);
        productDetailsParamsList = productDetailsParamsList.setProductList(productList);
        Log.d(this.tag, "queryProductDetailsAsync");
        BillingClient client = billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            client = null;
        }

        client.queryProductDetailsAsync(productDetailsParamsList.build(), productDetailsListener);
    }

    /**
     * Reached through onBillingReady after a successful setup. It checks existing one-time
     * purchases so that a user who has already paid is unlocked without paying again.
     */
    private final void queryPurchases() {
        BillingClient client = billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            client = null;
        }

        // Without a ready connection, only an error is logged and no query is made.
        if (client.isReady()) {
            client = billingClient;

            if (client == null) {
                Intrinsics.throwUninitializedPropertyAccessException("billingClient");
                client = null;
            }

            QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();

            // The purchase list arrives asynchronously in onPurchasesQueried.
            client.queryPurchasesAsync(queryParams, (billingResult, purchaseList) -> UpgradeActivity.onPurchasesQueried(this, billingResult, purchaseList));
        } else {
            Log.e(this.tag, "BillingClient is not ready");
        }
    }

    private static final void onPurchasesQueried(UpgradeActivity activity, BillingResult billingResult, List purchaseList) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(purchaseList, "purchaseList");
        // A non-zero response code only logs the debug message and leaves the stored flag as it
        // is.
        if (billingResult.getResponseCode() == 0) {
            if (!purchaseList.isEmpty()) {
                boolean purchased = activity.resetRequested;
                // When the reset extra is set, existing purchases are not checked, so the screen
                // stays open for a new purchase.
                if (!activity.resetRequested) {
                    // A purchase matches only when the first entry of the first purchase's getProducts()
                    // list equals productId. Other products and later purchases are not examined.
                    if (Intrinsics.areEqual(((Purchase) purchaseList.get(0)).getProducts().get(0), activity.productId)) {
                        Log.d(activity.tag, "Already purchased");
                        // unlockUpgrade writes the flag and finishes the activity, so the purchase
                        // screen closes without user action.
                        activity.unlockUpgrade();
                    }
                }
            }
        } else {
            Log.e(activity.tag, billingResult.getDebugMessage());
        }
    }

    /**
     * This gets called when we can conclusively verify that the user has
     * paid. It records the paid state in our {@link SharedPreferences}.
     */

    private final void unlockUpgrade() {
        // With the reset extra set, the paid state is not written and the activity stays open.
        if (!resetRequested) {
            SharedPreferences sharedPreferences = this.sharedPreferences;
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                sharedPreferences = null;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("upgrade_enabled", true);
            // apply commits in memory at once and writes to disk in the background, so finishing
            // right after it does not lose the value.
            editor.apply();
            finishActivity();
        }
    }

    /**
     * Construct In-App Billing Client.
     */
    private final void setupBillingClient() {
        // Passing this as the PurchasesUpdatedListener routes the client's callbacks to onPurchasesUpdated(...) above.
        this.billingClient = BillingClient.newBuilder(this).setListener((PurchasesUpdatedListener) this).enablePendingPurchases().build();
    }

    private final void startConnection() {
        BillingClient client = billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            client = null;
        }

        // The setup result arrives asynchronously, and only response code 0 moves on to querying
        // existing purchases.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged here.
                Log.d(UpgradeActivity.getTag(UpgradeActivity.this), "BILLING DISCONNECTED");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                if (billingResult.getResponseCode() == 0) {
                    Log.d(UpgradeActivity.getTag(UpgradeActivity.this), "BILLING RESULT: OK");
                    // This goes through the static accessor because the listener is an anonymous
                    // inner class.
                    UpgradeActivity.onBillingReady(UpgradeActivity.this);
                } else {
                    Log.d(UpgradeActivity.getTag(UpgradeActivity.this), "BILLING RESULT: " + billingResult);
                }

            }
        });
    }

    private final void endConnection() {
        Log.i(tag, "Terminating connection");
        BillingClient client = this.billingClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClient");
            client = null;
        }
        // billingClient is assigned in onCreate, so by onDestroy this always has a client to
        // close.
        client.endConnection();
    }

    // Accessors used by the billing connection listener.
    public static final String getTag(UpgradeActivity activity) {
        // Gives the anonymous connection listener the log tag.
        return activity.tag;
    }

    public static final void onBillingReady(UpgradeActivity activity) {
        // Entry point from the connection listener once setup returns OK.
        activity.queryPurchases();
    }

    public UpgradeActivity() {
        this.tag = "UpgradeActivity";
        // This must equal the in-app product id set up in the store. It is used both to query
        // product details and to recognize an existing purchase.
        this.productId = "ipakeyboard.upgrade.01";
    }

}
