/*
 * Process-wide singleton around the Play Billing client for one in-app product, the full-version
 * SKU. The constructor connects, and once setup succeeds it caches that SKU's details for the
 * price and the purchase flow. It also queries existing purchases, storing the result as the
 * activation flag through ActivationHelper and acknowledging a found purchase. Purchases made
 * later arrive in onPurchasesUpdated, which updates the same flag. Both paths tell the current
 * BillingUpdateListener. If the first query ends while no listener is set, updatePending keeps the
 * news until getInstance receives one.
 */
package eu.lanvalin.android.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import eu.lanvalin.android.helper.ActivationHelper;

import java.util.ArrayList;
import java.util.List;

public class NewBillingHelper implements PurchasesUpdatedListener {

    private BillingUpdateListener listener;
    private static NewBillingHelper instance;
    private static final String TAG = "NewBillingHelper";
    private static final String SKU_FULL_VERSION = "lanvalin_fullversion";
    private static final String DEV_PAY_LOAD = "f325dc67c5ef92760c8d60f609d47cbf";
    private Application application;
    private BillingClient billingClient;
    private SkuDetails skuFullVersionDetails;
    /**
     * Set only when the startup purchase query finishes with no listener attached, and cleared
     * when getInstance delivers that update.
     */
    private boolean updatePending = false;

    /**
     * The listener handed in gets the updates from now on; a purchases answer that came while no
     * listener was set reaches it once.
     */
    public static NewBillingHelper getInstance(Application application, BillingUpdateListener listener) {
        // The application argument counts only on the first call; later calls just swap the
        // listener, and a null argument removes it.
        if (instance == null) {
            instance = new NewBillingHelper(application,listener);
        } else {
            instance.listener = listener;
            if (listener != null && instance.updatePending) {
                instance.updatePending = false;
                listener.onBillingUpdate();
            }
        }
        return instance;
    }

    private NewBillingHelper (Application application, BillingUpdateListener listener) {
        this.application = application;
        this.listener = listener;

        // setListener(this) routes purchase-flow results to onPurchasesUpdated. The billing
        // library needs enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.i(TAG, "Billing client successfully set up");

                    // Only the full-version entry is kept for getFullVersionPrice and
                    // launchPurchaseFlow; the response code is logged, and a null list leaves the
                    // cached details unset.
                    queryProductDetails(((billingResult1, list) -> {
                        Log.i(TAG, "onSkuResponse " +billingResult1.getResponseCode());
                        if (list != null) {
                            for (SkuDetails details: list) {
                                if (details.getSku().equals(SKU_FULL_VERSION)) {
                                    skuFullVersionDetails = details;
                                }
                                Log.i(TAG, details.toString());
                            }
                        }
                    }));

                    queryPurchases((billingResult13, list) -> {
                        if (billingResult13.getResponseCode()  == BillingClient.BillingResponseCode.OK) {

                            Log.i(TAG, "Successfully called recent purchases with list size " + list.size());

                            // check if the first purchase is a completed purchase of the full version sku, if so activate full version
                            if (!list.isEmpty() && list.get(0).getSkus().get(0).equals(SKU_FULL_VERSION)
                                    && list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.i(TAG, "Fullversion purchased before by user");
                                ActivationHelper.setActivatedByInAppPurchase(application, true);
                                // Play Billing refunds purchases that stay unacknowledged for
                                // three days, so a found full-version purchase is acknowledged
                                // here as well.
                                acknowledgeIfNeeded(list.get(0));
                            } else {
                                Log.i(TAG, "Fullversion not purchased before by user");

                                ActivationHelper.setActivatedByInAppPurchase(application, false);
                            }

                            if (NewBillingHelper.this.listener != null) {
                                NewBillingHelper.this.listener.onBillingUpdate();
                            } else {
                                updatePending = true;
                            }

                        }
                    });
                } else {
                    // When setup fails, neither query runs, the activation flag keeps its stored
                    // value and no listener is called.
                    Log.i(TAG, "Billing client error set up: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        });
    }

    private void acknowledgeIfNeeded(Purchase purchase) {
        // A purchase is acknowledged at most once; the result is only logged, so a failed
        // acknowledgement is tried again on the next startup query.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params,
                    result -> Log.i(TAG, "acknowledgePurchase " + result.getResponseCode()));
        }
    }

    private void queryPurchases( PurchasesResponseListener purchaseResultListener) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        // Only one-time in-app products are queried, not subscriptions.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchaseResultListener);
    }

    private void queryProductDetails(SkuDetailsResponseListener productDetailsResponseListener) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryDetails: BillingClient is not ready");
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_FULL_VERSION);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                productDetailsResponseListener);
    }

    /**
     * Returns null until the details query has returned the full-version SKU; the price is the
     * display string supplied by Play.
     */
    public String getFullVersionPrice() {
        if (skuFullVersionDetails != null) {
            return skuFullVersionDetails.getPrice();
        } else {
            return null;
        }
    }

    /**
     * Uses the cached full-version details, so it depends on the details query having returned
     * first.
     */
    public void launchPurchaseFlow(Activity activity) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuFullVersionDetails).build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A purchase activates the full version only if its first SKU is the full version, its
        // state is PURCHASED and its developer payload equals DEV_PAY_LOAD. Pending purchases
        // therefore change nothing here.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                && (list != null)) {
            for (Purchase purchase : list) {
                if (purchase.getSkus().get(0).equals(SKU_FULL_VERSION)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (purchase.getDeveloperPayload().equals(DEV_PAY_LOAD)) {
                        Log.i(TAG, "User bought fullversion");
                        ActivationHelper.setActivatedByInAppPurchase(application, true);
                        acknowledgeIfNeeded(purchase);
                    }
                }
            }
        } else {
            // Any other outcome clears the flag. That includes a user cancel, an error, or an OK
            // result with a null purchase list.
            ActivationHelper.setActivatedByInAppPurchase(application, false);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.i(TAG, "User cancelled purchase flow.");
            } else {
                Log.i(TAG, "onPurchaseUpdated error: " + billingResult.getResponseCode());
            }
        }

        // The listener is told after every purchase update, whatever the outcome; unlike the
        // startup query, no pending flag is set when none is attached.
        if (listener != null) {
            listener.onBillingUpdate();
        }
    }
}
